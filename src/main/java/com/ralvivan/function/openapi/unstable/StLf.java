package com.ralvivan.function.openapi.unstable;

/**
 * The LF (125/134 kHz) transceiver models and the tags they report. Model A is served by
 * TagReader, B and B2 by LfModelB, C by LfModelC and D by LfModelD.
 */
public final class StLf {

    private StLf() {
    }

    public enum TransceiverModel {
        TransceiverModelA, TransceiverModelB, TransceiverModelB2, TransceiverModelC, TransceiverModelD
    }

    /** 125 kHz reader sending ASCII frames. */
    public interface TransceiverModelA {
        abstract class TagInfo {
            public enum TagType {
                EMID, FDX_B
            }

            public abstract int countryCode();

            public abstract long uid();

            /** null when the frame names neither type. */
            public abstract TagType type();
        }

        interface TagInfoListener {
            void onNewTag(TagInfo tagInfo);
        }
    }

    public interface TransceiverModelB {
        abstract class TagInfo {
            public abstract int countryCode();

            public abstract long uid();
        }

        interface TagInfoListener {
            void onNewTag(TagInfo tagInfo);
        }
    }

    public interface TransceiverModelB2 {
        abstract class TagInfo {
            public abstract int countryCode();

            public abstract long uid();
        }

        interface TagInfoListener {
            void onNewTag(TagInfo tagInfo);
        }
    }

    public interface TransceiverModelC {
        abstract class TagInfo {
            public abstract long uid();
        }

        interface TagInfoListener {
            void onNewTag(TagInfo tagInfo);
        }
    }

    /** ISO 11784/85 FDX-B reader. */
    public interface TransceiverModelD {
        abstract class TagInfo {
            public abstract int countryCode();

            /** The national identification code. */
            public abstract long uid();

            /** The ISO 11784 code: animal bit 63, reserved 49-62, data block 48, country 38-47, id 0-37. */
            public abstract long getFirst64BitsAsLong();

            public abstract boolean animalFlag();

            public abstract boolean dataBlockFlag();
        }

        interface TagInfoListener {
            void onNewTag(TagInfo tagInfo);
        }
    }
}
