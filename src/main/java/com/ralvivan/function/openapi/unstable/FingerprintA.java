/*
 * Value types passed to and from fingerprint module A: templates, images, record pages, module
 * information and user information, plus two pairs that join user information with a template or a
 * template id. Each byte array is copied when an object is built, and each getter that returns one
 * hands out a clone, so callers cannot change an instance after creating it. UserInfo alone fixes
 * its size at 64 bytes, padding shorter input with zeros and refusing longer input. Objects are
 * made only through the static factories, since every constructor is private.
 */
package com.ralvivan.function.openapi.unstable;

/**
 * The values that fingerprint module A (com.ralvivan.FingerprintManager) takes and returns.
 * Each copies the bytes it is built from and hands out copies.
 */
public final class FingerprintA {

    /**
     * Never instantiated; the class only groups the nested types.
     */
    private FingerprintA() {
    }

    public static final class FingerprintTemplate {
        private final byte[] bytes;

        private FingerprintTemplate(byte[] bytes) {
            // Cloning here keeps later changes to the caller's array out of the template, and a
            // null array throws NullPointerException from clone.
            this.bytes = bytes.clone();
        }

        public static FingerprintTemplate newInstanceOf(byte[] bytes) {
            return new FingerprintTemplate(bytes);
        }

        public byte[] getAsBytes() {
            return bytes.clone();
        }
    }

    /** A fingerprint image as the module uploads it, one byte per pixel. */
    public static final class FingerprintGraph {
        private final byte[] bytes;

        private FingerprintGraph(byte[] bytes) {
            // With one byte per pixel, the array length is the pixel count, and no size is checked
            // here.
            this.bytes = bytes.clone();
        }

        public static FingerprintGraph newInstanceOf(byte[] bytes) {
            return new FingerprintGraph(bytes);
        }

        public byte[] getAsBytes() {
            return bytes.clone();
        }
    }

    public static final class ModuleInfo {
        /**
         * The five short fields are stored as passed, and only the three byte arrays are copied.
         */
        private final short port;
        private final short sensor;
        private final short baudRate;
        private final short match;
        private final byte[] productSN;
        private final byte[] swVersion;
        private final byte[] manufacturer;
        private final short paraBcc;

        private ModuleInfo(short port, short sensor, short baudRate, short match, byte[] productSN, byte[] swVersion,
                           byte[] manufacturer, short paraBcc) {
            this.port = port;
            this.sensor = sensor;
            this.baudRate = baudRate;
            this.match = match;
            this.productSN = productSN.clone();
            this.swVersion = swVersion.clone();
            this.manufacturer = manufacturer.clone();
            this.paraBcc = paraBcc;
        }

        public static ModuleInfo getInstanceOf(short port, short sensor, short baudRate, short match, byte[] productSN,
                                               byte[] swVersion, byte[] manufacturer, short paraBcc) {
            return new ModuleInfo(port, sensor, baudRate, match, productSN, swVersion, manufacturer, paraBcc);
        }

        public short getBaudRate() {
            return baudRate;
        }

        public byte[] getProductSN() {
            return productSN.clone();
        }

        @Override
        public String toString() {
            // Byte arrays are decoded with the platform default charset and trimmed, which also
            // drops trailing zero bytes because trim removes every char at or below a space; e.g.
            // "SN01" followed by zero padding prints as "SN01".
            return "ModuleInfo[port:" + port + " sensor:" + sensor + " baudRate:" + baudRate + " match:" + match
                    + " productSN:" + new String(productSN).trim() + " swVersion:" + new String(swVersion).trim()
                    + " manufacturer:" + new String(manufacturer).trim() + " paraBcc:" + paraBcc + "]";
        }
    }

    /** 64 bytes the module keeps beside a template; shorter input is padded with zeros. */
    public static final class UserInfo {
        public static final int LENGTH = 64;
        /**
         * Always 64 bytes long, whatever length was passed.
         */
        private final byte[] bytes = new byte[LENGTH];

        private UserInfo(byte[] bytes) {
            // Exactly 64 bytes are accepted, and 65 throw.
            if (bytes.length > LENGTH) {
                throw new IllegalArgumentException("user info longer than " + LENGTH + ": " + bytes.length);
            }
            // Copies only the given bytes; e.g. 10 bytes fill indices 0 to 9, and indices 10 to 63
            // stay zero, while an empty array yields all zeros.
            System.arraycopy(bytes, 0, this.bytes, 0, bytes.length);
        }

        public static UserInfo newInstanceOf(byte[] bytes) {
            return new UserInfo(bytes);
        }

        public byte[] getBytes() {
            return bytes.clone();
        }
    }

    public static final class UserInfoAndFingerprintTemplateId {
        private final UserInfo userInfo;
        private final int templateId;

        private UserInfoAndFingerprintTemplateId(UserInfo userInfo, int templateId) {
            // Keeps the UserInfo reference as given, which is enough because UserInfo hands out
            // only copies of its bytes. templateId is stored without any check.
            this.userInfo = userInfo;
            this.templateId = templateId;
        }

        public static UserInfoAndFingerprintTemplateId newInstanceOf(UserInfo userInfo, int templateId) {
            return new UserInfoAndFingerprintTemplateId(userInfo, templateId);
        }

        public UserInfo userInfo() {
            return userInfo;
        }

        public int templateId() {
            return templateId;
        }
    }

    public static final class FingerprintTemplateAndUserInfo {
        private final UserInfo userInfo;
        private final FingerprintTemplate template;

        private FingerprintTemplateAndUserInfo(UserInfo userInfo, FingerprintTemplate template) {
            // Both parts already copy their bytes and hand out copies, so sharing the references
            // lets no caller change them.
            this.userInfo = userInfo;
            this.template = template;
        }

        public static FingerprintTemplateAndUserInfo newInstanceOf(UserInfo userInfo, FingerprintTemplate template) {
            return new FingerprintTemplateAndUserInfo(userInfo, template);
        }

        public UserInfo userInfo() {
            return userInfo;
        }

        public FingerprintTemplate template() {
            return template;
        }
    }

    /** One of the module's 16 record pages. */
    public static final class Record {
        private final byte[] bytes;

        private Record(byte[] bytes) {
            // The page is stored at whatever length it is given, since no size is imposed here.
            this.bytes = bytes.clone();
        }

        public static Record newInstanceOf(byte[] bytes) {
            return new Record(bytes);
        }

        public byte[] getAsBytes() {
            return bytes.clone();
        }
    }
}
