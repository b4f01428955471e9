package com.ralvivan;

import com.ralvivan.support.util.DevRoot;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The power and routing pins of the handheld: each pin is a sysfs node that takes "1" or "0".
 */
public final class PinControlSet {
    private PinControlSet() {
    }

    public interface PinControl {
        String getNodePath();

        void setEnabled(boolean enable);

        /**
         * The nodes are write-only, so implementations return null or throw.
         */
        Boolean isEnabled();

        /**
         * l drives a pin on, o drives it off, x leaves it as it is.
         */
        enum PinState {
            l, o, x
        }

        /**
         * One sysfs node, resolved under the device root each time it is used.
         */
        final class SysFileNode {
            private final String path;

            private SysFileNode(String path) {
                this.path = path;
            }

            public static SysFileNode create(String dir, String name) {
                return new SysFileNode(dir + name);
            }

            public String getPath() {
                return DevRoot.path(path);
            }

            public void write(boolean enable) {
                File node = new File(getPath());
                node.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(node)) {
                    out.write(enable ? '1' : '0');
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
    }
}
