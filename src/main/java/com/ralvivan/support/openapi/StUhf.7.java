package com.ralvivan.support.openapi;

/**
 * StUhf是RFID超高频读写模块的驱动类
 */
public abstract class StUhf {
    /**
     * A four-byte access password. The constructor is private, so instances come only from the
     * getNewInstance factories.
     */
    public static final class AccessPassword extends Password {
        private AccessPassword(byte byte0, byte byte1, byte byte2, byte byte3) {
            // The four bytes are placed in a new array here. Changing the caller's array after
            // construction does not alter the password.
            super(new byte[]{byte0, byte1, byte2, byte3});
        }

        /**
         * This overload needs no checks, because it always receives exactly four bytes.
         */
        public static AccessPassword getNewInstance(byte byte0, byte byte1,
                                                    byte byte2, byte byte3) {
            return new AccessPassword(byte0, byte1, byte2, byte3);
        }

        /**
         * Exactly four bytes are required. Null throws NullPointerException and any other length
         * throws IllegalArgumentException, both before anything is built.
         */
        public static AccessPassword getNewInstance(byte[] bytes) {
            if (null == bytes) {
                throw new NullPointerException(
                        "AccessPassword cannt be build by null");
            } else if (4 != bytes.length) {
                throw new IllegalArgumentException(
                        "bytes's length must be 4");
            }
            return new AccessPassword(bytes[0], bytes[1], bytes[2], bytes[3]);
        }

        @Override
        public Type getType() {
            return Type.AccessPassword;
        }
    }

    /**
     * A four-byte kill password, built only through the getNewInstance factories, which apply the
     * same length rules as AccessPassword.
     */
    public static final class KillPassword extends Password {
        private KillPassword(byte byte0, byte byte1, byte byte2, byte byte3) {
            super(new byte[]{byte0, byte1, byte2, byte3});
        }

        /**
         * Same rules as AccessPassword: null throws NullPointerException and a length other than 4
         * throws IllegalArgumentException.
         */
        public static KillPassword getNewInstance(byte[] bytes) {
            if (null == bytes) {
                throw new NullPointerException(
                        "KillPassword cannt be build by null");
            } else if (4 != bytes.length) {
                throw new IllegalArgumentException(
                        "bytes's length must be 4");
            }
            return new KillPassword(bytes[0], bytes[1], bytes[2], bytes[3]);
        }

        public static KillPassword getNewInstance(byte byte0, byte byte1,
                                                  byte byte2, byte byte3) {
            return new KillPassword(byte0, byte1, byte2, byte3);
        }

        @Override
        public Type getType() {
            return Type.KillPassword;
        }
    }

    public enum Bank {
        Reserved(0), UII(1), TID(2), User(3);

        private final byte mBankId;

        Bank(int id) {
            // The ids 0..3 fit in a byte without loss.
            mBankId = (byte) id;
        }

        public byte getByte() {
            return mBankId;
        }

        public static Bank ValueOf(int id) {
            // The range check runs before indexing, so an out-of-range id fails with
            // IllegalArgumentException and a clear message, not ArrayIndexOutOfBoundsException.
            if (id < 0 || 3 < id) {
                throw new IllegalArgumentException("id must in [0-3]");
            }
            // The id is used directly as an index into values(), so the constants must stay
            // declared in id order 0..3. Reordering them would silently map ids to the wrong bank.
            return values()[id];
        }

        /**
         * 为了方便而提供的别名
         */
        public static Bank Epc = UII;
    }

    /**
     * Holds only nested types for the Umd interface; the class is final and adds no behaviour of
     * its own.
     */
    public static final class InterrogatorModelDs {

        public enum UmdErrorCode {
            command_success(16),
            command_fail(17),
            mcu_reset_error(32),
            cw_on_error(33),
            antenna_missing_error(34),
            write_flash_error(35),
            read_flash_error(36),
            set_output_power_error(37),
            tag_inventory_error(49),
            tag_read_error(50),
            tag_write_error(51),
            tag_lock_error(52),
            tag_kill_error(53),
            no_tag_error(54),
            inventory_ok_but_access_fail(55),
            buffer_is_empty_error(56),
            access_or_password_error(64),
            parameter_invalid(65),
            parameter_invalid_wordCnt_too_long(66),
            parameter_invalid_membank_out_of_range(67),
            parameter_invalid_lock_region_out_of_range(68),
            parameter_invalid_lock_action_out_of_range(69),
            parameter_reader_address_invalid(70),
            parameter_invalid_antenna_id_out_of_range(71),
            parameter_invalid_output_power_out_of_range(72),
            parameter_invalid_frequency_region_out_of_range(73),
            parameter_invalid_baudrate_out_of_range(74),
            parameter_beeper_mode_out_of_range(75),
            parameter_epc_match_len_too_long(76),
            parameter_epc_match_len_error(77),
            parameter_invalid_epc_match_mode(78),
            parameter_invalid_frequency_range(79),
            fail_to_get_RN16_from_tag(80),
            parameter_invalid_drm_mode(81),
            pll_lock_fail(82),
            rf_chip_fail_to_response(83),
            fail_to_achieve_desired_output_power(84),
            copyright_authentication_fail(85),
            spectrum_regulation_error(86),
            output_power_too_low(87),
            Unknown(-1);

            private final byte mId;

            UmdErrorCode(int code) {
                // The cast keeps the low 8 bits, so Unknown's -1 is stored as the byte 0xFF.
                mId = (byte) code;
            }

            public byte getErrorCodeAsByte() {
                return mId;
            }

            /**
             * 未匹配的错误码返回Unknown
             */
            public static UmdErrorCode ValueOf(byte code) {
                // Codes are compared as signed bytes. All listed codes are at most 87, so they fit
                // without wrapping. A raw byte 0xFF equals Unknown's (byte)-1, so it also yields
                // Unknown.
                for (UmdErrorCode ec : values()) {
                    if (ec.mId == code) {
                        return ec;
                    }
                }
                // Any byte not in the table maps to Unknown and never to null, so callers can
                // switch on the result without a null check.
                return Unknown;
            }
        }

        public static abstract class UmdOnGetInventoryBuffer {
            public abstract void onFailed(UmdErrorCode errorCode);

            public abstract void onTagReceived(int tagCount, UII uii, UmdRssi rssi,
                                               UmdFrequencyPoint frequencyPoint, Integer antennaId, int readCount);
        }

        public static abstract class UmdOnIso18k6cCustomizedSessionTargetInventory {
            public abstract void onFinishedSuccessfully(Integer antennaId, int readRate, int totalRead);

            public abstract void onFinishedWithError(UmdErrorCode errorCode);

            public abstract void onTagInventory(UII uii, UmdFrequencyPoint frequencyPoint,
                                                Integer antennaId, UmdRssi rssi);
        }

        public static abstract class UmdOnIso18k6cRealTimeInventory {
            public abstract void onFinishedSuccessfully(Integer antennaId, int readRate, int totalRead);

            public abstract void onFinishedWithError(UmdErrorCode errorCode);

            public abstract void onTagInventory(UII uii, UmdFrequencyPoint frequencyPoint,
                                                Integer antennaId, UmdRssi rssi);
        }

        public enum UmdSession {
            S0(0), S1(1), S2(2), S3(3);
            private final int id;

            UmdSession(int id) {
                this.id = id;
            }

            /**
             * The session id 0..3 narrowed to a byte for sending.
             */
            public byte getByte() {
                return (byte) id;
            }

            /**
             * Unlike UmdErrorCode.ValueOf, an unmatched byte here returns null, so callers must
             * handle null.
             */
            protected static UmdSession ValueOf(byte session) {
                for (UmdSession ss : values()) {
                    if (ss.getByte() == session) {
                        return ss;
                    }
                }
                return null;
            }
        }

        public enum UmdTarget {
            A(0), B(1);
            private final int id;

            UmdTarget(int id) {
                this.id = id;
            }

            /**
             * A is 0 and B is 1.
             */
            public byte getByte() {
                return (byte) id;
            }

            /**
             * Returns null for any byte other than 0 or 1.
             */
            protected static UmdTarget ValueOf(byte target) {
                for (UmdTarget tt : values()) {
                    if (tt.getByte() == target) {
                        return tt;
                    }
                }
                return null;
            }
        }

        public static final class UmdEpcMatchSetting {
            /**
             * A null value is the disabled state; every other state holds an EPC.
             */
            private final UII.EPC mEpc;

            /**
             * epc为null时表示禁用EPC匹配
             */
            private UmdEpcMatchSetting(byte[] epc) {
                // Only null disables matching. An empty array still builds an EPC, so
                // isEpcMatchEnabled then reports true.
                if (epc == null) {
                    mEpc = null;
                } else {
                    // The whole array is wrapped, from offset 0 for epc.length bytes.
                    mEpc = new UII.EPC(epc, 0, epc.length);
                }
            }

            public static UmdEpcMatchSetting newInstanceOfMatchingEpcFieldInUii(byte[] epc) {
                return new UmdEpcMatchSetting(epc);
            }

            public static UmdEpcMatchSetting newInstanceOfDisable() {
                return new UmdEpcMatchSetting(null);
            }

            public boolean isEpcMatchEnabled() {
                return mEpc != null;
            }

            public UII.EPC getEpc() {
                if (mEpc == null) {
                    // Calling this on a disabled setting throws, so check isEpcMatchEnabled first.
                    throw new UnsupportedOperationException();
                }
                return mEpc;
            }
        }

        public static abstract class UmdOnIso18k6cKill {
            public abstract void onFailed(UmdErrorCode errorCode);

            public abstract void onTagKill(int tagCount, UII uii, UmdErrorCode errorCode,
                                           UmdFrequencyPoint frequencyPoint, Integer antennaId, int readCount);
        }

        public static abstract class UmdOnIso18k6cLock {
            public abstract void onFailed(UmdErrorCode errorCode);

            public abstract void onTagLock(int tagCount, UII uii, UmdErrorCode errorCode,
                                           UmdFrequencyPoint frequencyPoint, Integer antennaId, int readCount);
        }

        public enum UmdLockType {
            Open(0), Lock(1), PermaOpen(2), PermaLock(3);
            private final int id;

            UmdLockType(int id) {
                this.id = id;
            }

            public byte getByte() {
                // The same values 0..3 that the ValueOf bit arithmetic produces.
                return (byte) id;
            }

            /**
             * lock对应最低位, perma对应次低位
             */
            public static final UmdLockType ValueOf(boolean lock, boolean perma) {
                int id = 0;
                if (lock) {
                    id++;
                }
                if (perma) {
                    id += 2;
                }
                // The index is built bit by bit: lock adds 1 and perma adds 2, so lock=true with
                // perma=false gives 1 (Lock) and both true gives 3 (PermaLock). The array order
                // must stay Open, Lock, PermaOpen, PermaLock so that each index matches the id of
                // that constant.
                return (new UmdLockType[]{Open, Lock, PermaOpen, PermaLock})[id];
            }
        }

        public enum UmdLockField {
            /**
             * The ids run in descending order, opposite to declaration order. An id therefore
             * cannot be turned back into a field through values(); use getByte for the wire value.
             */
            KillPassword(5), AccessPassword(4), EpcBank(3), TidBank(2), UserBank(1);
            private final byte id;

            UmdLockField(int id) {
                this.id = (byte) id;
            }

            public byte getByte() {
                return id;
            }
        }

        public static abstract class UmdOnIso18k6cWrite {
            public abstract void onFailed(UmdErrorCode errorCode);

            public abstract void onTagWrite(int tagCount, UII uii, UmdErrorCode errorCode,
                                            UmdFrequencyPoint frequencyPoint, Integer antennaId, int readCount);
        }

        public static abstract class UmdOnIso18k6cRead {
            public abstract void onFailed(UmdErrorCode errorCode);

            public abstract void onTagRead(int tagCount, UII uii, byte[] data,
                                           UmdFrequencyPoint frequencyPoint, Integer antennaId, int readCount);
        }

        public static abstract class UmdOnIso18k6cInventory {
            public abstract void onFailed(UmdErrorCode errorCode);

            public abstract void onSuccessed(Integer antennaId, int readRate, int totalRead, long duration);
        }

        public static final class UmdFirmwareVersion {
            /**
             * Both parts are signed bytes, so a part above 127 reads back negative. Mask with 0xFF
             * to get the unsigned number.
             */
            private final byte major;
            private final byte minor;

            private UmdFirmwareVersion(byte major, byte minor) {
                this.major = major;
                this.minor = minor;
            }

            public byte major() {
                return major;
            }

            public byte minor() {
                return minor;
            }
        }
    }

    /**
     * 独特的超高频接口---也就是UmcXXX
     *
     */
    public static abstract class InterrogatorModelC {

        /**
         * Instances come only from subclasses, because the class is abstract and the constructor
         * is protected.
         */
        protected InterrogatorModelC() {
        }

        public enum UmcSession {
            S0(0), S1(1), S2(2), S3(3);
            private final int id;

            private UmcSession(int id) {
                this.id = id;
            }

            protected byte getByte() {
                return (byte) id;
            }

            /**
             * Returns null for any byte outside 0..3, so callers must handle null.
             */
            protected static UmcSession ValueOf(byte id) {
                for (UmcSession ss : values()) {
                    if (ss.getByte() == id) {
                        return ss;
                    }
                }
                return null;
            }
        }

        public enum UmcLockParamter {
            Accessible(0), AlwaysAccessible(1), SecuredAccessible(2), AlwaysNotAccessible(
                    3), NoChange(4);
            private final int id;

            UmcLockParamter(int id) {
                this.id = id;
            }

            /**
             * This byte value is private to the enum, so only code inside this enum can read it.
             * NoChange uses 4, one past the four access states.
             */
            private byte getByte() {
                return (byte) id;
            }
        }

        public final static class UmcTidUserReadResult {
            private final boolean mIsSuccessed;
            private final Integer mDataOperationEcode;
            private final UII mUii;
            private final byte[] mData;
            private final byte[] mTid;

            private UmcTidUserReadResult(boolean isSuccessed, Integer ec, UII uii,
                                         byte[] bytes, byte[] tid) throws IllegalArgumentException {
                mIsSuccessed = isSuccessed;
                mDataOperationEcode = ec;
                mUii = uii;
                mData = bytes;
                mTid = tid;
            }

            public boolean isSucceeded() {
                return mIsSuccessed;
            }

            public Integer getErrorCode() {
                return mDataOperationEcode;
            }

            public UII getUii() {
                return mUii;
            }

            public byte[] getData() {
                // A null payload means an empty array when the read succeeded and null when it
                // failed. Stored data is handed out as a clone, so callers cannot change this
                // result through the returned array.
                return null == this.mData ? (isSucceeded() ? new byte[0]
                        : null) : this.mData.clone();
            }

            public byte[] getTid() {
                return this.mTid;
            }


        }

        /**
         * onNewUmcTidUserReadResult fires once per tag, and onEnd then reports the total count.
         */
        public static abstract class UmcTidUserReadResultLisener {

            /**
             * 每个tag触发一次
             *
             * @param umcTidUserReadResult
             */
            public abstract void onNewUmcTidUserReadResult(
                    UmcTidUserReadResult umcTidUserReadResult);

            public abstract void onEnd(int totalTagCount);

        }

        /**
         * onNewTagInventoried fires once per tag, and onEnd then reports the total count.
         */
        public static abstract class UmcOnNewUiiInventoried {
            /**
             * 每个tag触发一次
             *
             * @param uii
             */
            public abstract void onNewTagInventoried(UII uii);

            public abstract void onEnd(int totalTagCount);

            /**
             * This method has an empty default body, unlike the other callbacks, so overriding it
             * is optional and error reports are ignored otherwise.
             */
            public void onNewErrorReport(int errorCode, UmcErrorCode umcErrorCode) {
            }
        }

        /**
         * 当前群组是否启用标签群组功能
         *
         * @return <b>null</b> 为未知错误
         */
        public abstract UmcMaskResult getMaskSetting();

        /**
         * 将标签群组功能禁用
         *
         * @return
         */
        public abstract Boolean setMaskDisable();

        /**
         * 将标签群组功能启用
         *
         * @param umcMask
         * @return
         */
        public abstract Boolean setMaskEnable(UmcMask umcMask);

        /**
         * 读取当前群组天线功率
         *
         * @return <b>null</b> 为未知错误
         */
        public abstract UmcAntennaParamResult getAntennaParam();

        /**
         * 设置当前群组天线功率
         *
         * @return
         */
        public abstract Boolean setAntennaParam(UmcAntennaParam param);

        /**
         * 当前群组天线功率复位成默认值
         *
         * @return <b>null</b> 为未知错误
         */
        public abstract Float autoSetPower(float minDbm);

        /**
         * 设置当前群组天线单次功率
         *
         * @return
         */
        public abstract Boolean setPower(float dbm);

        /**
         * 取当前Session
         *
         * @return <b>null</b> 为未知错误
         */
        public abstract UmcSession getGroupSession();

        /**
         * 设置当前Session
         *
         * @return
         */
        public abstract Boolean setGroupSession(UmcSession session);

        /**
         * 读取当前高级标签识别算法
         *
         * @return <b>null</b> 为未知错误
         */
        public abstract UmcSingluationAlgorithm getSingulationAlgorithm();

        /**
         * 设置当前高级标签识别算法
         *
         * @return
         */
        public abstract Boolean setSingulationAlgorithm(UmcSingluationAlgorithm module);

        /**
         * 在后台执行反复盘点任务,会不断地将新读取到的标签通过监听机制更新出去
         *
         * @param callback
         * @return
         */
        public abstract boolean startInventorySingleTag(
                UmcOnNewUiiInventoried callback);

        /**
         * 取消正在进行的活动
         *
         * @see InterrogatorModelC#startInventorySingleTag(UmcOnNewUiiInventoried)
         */
        public abstract void cancel();

        /**
         * 同步阻塞式读方法，当即单次返回读取成功的U标签数据 读TID U内存
         *
         * @param accessPassword 访问密码
         * @return <b>null</b>-功能失败
         */
        public abstract UmcTidUserReadResult readUserDataAndTidFromSingleTag(
                AccessPassword accessPassword, int wordPtr, int lenInWord);

        /**
         * 异步盘点，异步读取，读取成功回调函数
         *
         * @param accessPassword 访问密码
         * @return <b>null</b>-功能失败
         */
        public abstract Boolean startReadUserDataAndTid(AccessPassword accessPassword,
                                                        int wordCnt, int inventoryLimit, UmcTidUserReadResultLisener resultLisener);

        /**
         * 同步阻塞式读方法，当即单次返回读取成功的U标签数据
         *
         * @param accessPassword 访问密码
         * @return <b>null</b>-功能失败
         */
        public abstract Result.ReadResult readDataFromSingleTag(
                AccessPassword accessPassword, Bank bank, int wordPtr,
                int lenInWord);

        /**
         * 同步阻塞式写方法，当即单次返回写入成功的U标签数据
         *
         * @param accessPassword 访问密码
         * @param bank           U内存
         * @param wordPtr        内存的字数偏移量
         * @param data           要写入的数据,字对齐
         * @return <b>null</b>-功能失败
         */
        public abstract Result.WriteResult writeDataToSingleTag(
                AccessPassword accessPassword, Bank bank, int wordPtr,
                byte[] data);

        /**
         * 同步阻塞式取KillPassword方法,当即单次返回TID和KillPassword
         *
         * @param accessPassword 访问密码
         * @return <b>null</b>-功能失败
         */
        public abstract Result.GetKillPasswordResult getKillPasswordFromSingleTag(
                AccessPassword accessPassword);

        /**
         * 同步阻塞式取AccessPassword方法,当即单次返回TID和AccessPassword
         *
         * @param accessPassword 访问密码
         * @return <b>null</b>-功能失败
         */
        public abstract Result.GetAccessPasswordResult getAccessPasswordFromSingleTag(
                AccessPassword accessPassword);

        /**
         * 同步阻塞式Lock当即单次返回Lock的执行情况
         *
         * @param accessPassword 访问密码
         * @param intrVal        要加锁的内存
         * @param userVal        要加锁的内存
         * @param epcVal         要加锁的内存
         * @param accessPwVal    要加锁的内存
         * @param killPwVal      要加锁的内存
         * @return <b>null</b>-功能失败
         */
        public abstract Result.LockResult lockMemFromSingleTag(
                AccessPassword accessPassword, UmcLockParamter intrVal,
                UmcLockParamter userVal, UmcLockParamter epcVal,
                UmcLockParamter accessPwVal, UmcLockParamter killPwVal);

        /**
         * 同步阻塞式Kill当即单次返回Kill的执行情况
         *
         * @param accessPassword 访问密码
         * @param killPassword   要验证的kill密码
         * @return <b>null</b>-功能失败
         */
        public abstract Result.KillResult killSingleTagWithAccessPasswordAndKillPassword(
                AccessPassword accessPassword, KillPassword killPassword);

        /**
         * 设置KillPassword, 当即单次返回TID和KillPassword
         */
        public abstract Result.SetKillPasswordResult setKillPasswordToSingleTag(
                AccessPassword accessPassword, KillPassword killPassword);

        /**
         * 设置AccessPassWord, 当即单次返回TID和AccessPassWord
         */
        public abstract Result.SetAccessPasswordResult setAccessPasswordToSingleTag(
                AccessPassword accessPassword, AccessPassword newAccessPassword);

        /**
         * 同步阻塞式单步盘点,当前轮次中盘点没有结束下一个标签前,不会返回
         *
         * @return <b>null</b>-功能失败
         */
        public abstract UII inventorySingleStep();
    }


}
