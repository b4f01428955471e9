package com.ralvivan.function.openapi.unstable;

/**
 * The line settings of the RS-485 port; com.ralvivan.Rs485Port opens it.
 */
public final class Rs485 {
    private Rs485() {
    }

    public enum Rs485BitRate {
        B0, B50, B75, B110, B134, B150, B200, B300, B600, B1200, B1800, B2400, B4800, B9600, B19200, B38400,
        B57600, B115200, B230400, B460800, B500000, B576000, B921600, B1000000, B1152000, B1500000, B2000000,
        B2500000, B3000000, B3500000, B4000000
    }

    public enum Rs485CharSize {
        CSize5, CSize6, CSize7, CSize8
    }

    /** Event is even parity. */
    public enum Rs485Parity {
        Event, Mark, Non, Odd, Space
    }

    public enum Rs485StopBits {
        StopBits1, StopBits2
    }
}
