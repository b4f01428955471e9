package com.ralvivan.function.openapi.unstable;

/**
 * The public types of printer A; com.ralvivan.PrinterAImpl drives the printer.
 */
public final class PrinterA {
    private PrinterA() {
    }

    /** Where the barcode's text is printed: not at all, above or under the bars. */
    public enum BarcodeTitlePosition {
        Non, AboveTheBarcode, UnderTheBarcode
    }

    /** Sent as its ordinal, the mode byte of FS p. */
    public enum BitImagePrintMode {
        Normal, DoubleWidth, DoubleHeight, Quadruple
    }

    /** An image to download to the printer; PrinterAImpl.BitImageImpl makes them. */
    public abstract static class BitImage {
    }
}
