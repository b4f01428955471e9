/*
 * Drives a UHF radio's MAC interface over a serial link: open() registers one executor per
 * RegisterCommand on a SerialTransceiver and installs a picker that cuts received bytes into
 * frames. Frames starting with 0x40 are 8-byte control replies, frames starting with 0 have a
 * fixed length, and frames starting with 1 carry their length in a header. Register reads send a
 * request and block up to 3000 ms until a listener on RegReadExecutor sees the matching reply;
 * writes send a frame and do not wait. A host command writes its code into the HST_CMD register,
 * then HostCommandExecutor takes responses and hands each to a ResponseHandler2 until a CommandEnd
 * frame arrives. The public operations lock this object, but cancel() and abort() do not, so
 * another thread can stop a running command; open() registers the executors the other methods look
 * up, so it comes first.
 */
package com.ralvivan;

import android.os.SystemClock;

import com.ralvivan.support.util.Bytes;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.Preconditions;
import com.ralvivan.support.util.SerialPort;
import com.ralvivan.support.util.SerialTransceiver;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * UHF层的Mac命令执行器
 */
class MacCommander {

  /**
   * Tag used only for the log line written by cancel().
   */
  private static final String LOG_TAG = "__MacCommander";

  /**
   * Mac数据收发器
   */
  private final SerialTransceiver<RegisterCommand, RegisterSpecs.ResponseType, RegisterSpecs> transceiver = SerialTransceiver.create(50L, SerialPort.Config.create(AppContext.getInstance().getHandleProvider().getUhfHandle().getDevicePath(), 115200, 386, null, SerialPort.Parity.Non, SerialPort.StopBits.StopBits1));

  /**
   * Kept in a field so abort() can send the abort frame directly, without going through the
   * transceiver lookup; open() also registers this same instance under _ControlCmdAbort.
   */
  AbortCommand abortCommand = new AbortCommand();

  /**
   * Kept in a field for cancel(); open() registers this same instance under _ControlCmdCancel.
   */
  private final CancelCommand cancelCommand = new CancelCommand();

  /**
   * 打开Mac接口
   *
   * @return 是否成功打开
   */
  synchronized public boolean open() {
    // Only IOException is caught and turned into false; any other exception from registration or
    // opening reaches the caller.
    try {
      // Closes any earlier session first, so that calling open() again starts from a closed
      // transceiver before re-registering.
      transceiver.close();

      transceiver.register(RegisterCommand._ControlCmdAbort, abortCommand);
      transceiver.register(RegisterCommand._ControlCmdCancel, cancelCommand);
      transceiver.register(RegisterCommand._RegRead, new RegReadExecutor());
      transceiver.register(RegisterCommand._RegWrite, new RegWriteExecutor());
      // Every command not handled by the four dedicated executors above is treated as a host
      // command.
      EnumSet<RegisterCommand> macCommands = EnumSet.allOf(RegisterCommand.class);
      macCommands.remove(RegisterCommand._ControlCmdAbort);
      macCommands.remove(RegisterCommand._ControlCmdCancel);
      macCommands.remove(RegisterCommand._RegRead);
      macCommands.remove(RegisterCommand._RegWrite);
      for (RegisterCommand mc : macCommands) {
        // Each host command gets its own executor that accepts every ResponseType, because a
        // running command can report any kind of response frame.
        transceiver.register(mc, new HostCommandExecutor(MacCommander.this, mc, RegisterSpecs.ResponseType.values()));
      }

      // The picker state (consumed) lives in this anonymous instance and is never reset, so it
      // carries over between calls for the whole life of this transceiver session.
      transceiver.setResponsePicker(new SerialTransceiver.Picker<RegisterSpecs>() {
        // 上次处理后剩余的长度
        private int consumed = 0;

        // Removes whole frames from the front of fromBuffer and appends the parsed ones to
        // outputBuffer; incomplete frames stay in the buffer for the next call, and any framing
        // error discards the entire buffer to resynchronise.
        @Override
        public void pick(List<Byte> fromBuffer, List<RegisterSpecs> outputBuffer) {
          // consumed holds the buffer size left after the previous pass, so size minus consumed
          // counts bytes that arrived since then. Example: 3 bytes were left over, a lone 0x00
          // arrives, size is 4, index 3 is 0x00 and is removed. This return sits outside the try,
          // so consumed keeps its value of 3.
          if (fromBuffer.size() - consumed == 1) {
            if (fromBuffer.get(consumed) == 0x00) {
              fromBuffer.remove(consumed);
              return;
            }
          }
          Logger.debug("UhfModelR2000.InnerCommand.peeker", "当前待解析数据：" + Bytes.toHexString(fromBuffer));
          try {
            // Each pass inspects only index 0; parsed frames are removed through subList views, so
            // the next frame shifts to the front.
            next_char:
            while (fromBuffer.size() != 0) {
              // List elements are signed bytes widened to int, so the 0x40 header compares as 64
              // and values above 0x7F come out negative and fall into the default case.
              int byte0 = fromBuffer.get(0);
              //检查包头
              switch (byte0) {
                // Only headers 0, 1 and 0x40 are accepted; anything else means the stream lost
                // alignment, and all buffered bytes are dropped.
                case 0:
                  break;
                case 1:
                  break;
                case 64:
                  break;
                default:
                  Logger.warn("UhfModelR2000.InnerCommand.peeker", "收到的数据头不是0，也不是1,也不是0x40，有问题，清除所有数据");
                  Logger.warn("UhfModelR2000.InnerCommand.peeker", "当前要清除的待解析数据长度:" + fromBuffer.size() + "" + Bytes.toHexString(fromBuffer));
                  fromBuffer.clear();
                  return;
              }

              switch (byte0) {
                case 0x40:
                  // A 0x40 reply is always 8 bytes long, so the picker waits until all 8 bytes are
                  // buffered before comparing.
                  if (fromBuffer.size() < 8) {
                    Logger.verbose("UhfModelR2000.InnerCommand.peeker", "0x40,收到的数据量不够，返回");
                    return;
                  }
                  break;
                default:
                  break;
              }


              //尝试解析
              switch (byte0) {
                case 0x40:
                  // frame is a view on fromBuffer, so frame.clear() removes these 8 bytes from the
                  // buffer itself.
                  List<Byte> frame = fromBuffer.subList(0, 8);
                  byte[] fram = Bytes.toArray(frame);
                  // Abort replies are consumed here and never reach outputBuffer, so no executor
                  // sees them.
                  if (Arrays.equals(fram, AbortCommand.SUCCESS_FRAME)) {
                    frame.clear();
                    Logger.verbose("UhfModelR2000.InnerCommand.peeker", "收到的数据头是0x40，为成功中止回复，继续");
                    continue next_char;
                  }
                  if (Arrays.equals(fram, AbortCommand.FAILURE_FRAME)) {
                    frame.clear();
                    Logger.verbose("UhfModelR2000.InnerCommand.peeker", "收到的数据头是0x40，为失败中止回复，继续");
                    continue next_char;
                  }
                  // Only the two abort reply frames are recognised; any other 8-byte frame with
                  // this header clears the buffer.
                  Logger.warn("UhfModelR2000.InnerCommand.peeker", "收到的数据头是0x40，但后续数据即不是成功回复，也不是失败的回复，有问题，清除所有数据");
                  Logger.warn("UhfModelR2000.InnerCommand.peeker", "当前要清除的待解析数据长度:" + fromBuffer.size() + "" + Bytes.toHexString(fromBuffer));
                  fromBuffer.clear();
                  return;
                case 0:
                  // Frames starting with 0 are always fixedFrameLength() bytes long, so no header
                  // needs to be read first.
                  if (fromBuffer.size() >= RegisterSpecs.fixedFrameLength()) {
                    List<Byte> sl = fromBuffer.subList(0, RegisterSpecs.fixedFrameLength());
                    try {
                      // A parse failure drops everything buffered, not just this frame, because
                      // the position of the next frame boundary can no longer be trusted.
                      outputBuffer.add(RegisterSpecs.parse(Bytes.toArray(sl)));
                    } catch (Exception e) {
                      e.printStackTrace();
                      Logger.verbose("UhfModelR2000.InnerCommand.peeker", "抽取到一个帧数据有误,清除所有数据");
                      Logger.verbose("UhfModelR2000.InnerCommand.peeker", "重新显示当前待解析数据长度:" + fromBuffer.size() + "" + Bytes.toHexString(fromBuffer));
                      fromBuffer.clear();
                      return;
                    }
                    // The bytes are removed only after a successful parse.
                    sl.clear();
                  } else {
                    //收到的数据量不够，直接返回
                    Logger.verbose("UhfModelR2000.InnerCommand.peeker", "收到的数据量不够，返回");
                    return;
                  }
                  break;
                case 1:
                  // The length of a type-1 frame is only known once its header has arrived;
                  // frameLength() reads that length from the header bytes.
                  if (fromBuffer.size() >= RegisterSpecs.headerLength()) {
                    int newFrameLength = RegisterSpecs.frameLength(Bytes.toArray(fromBuffer.subList(0, RegisterSpecs.headerLength())));
                    // Example: the header gives 40 and 25 bytes are buffered; the else branch
                    // keeps the bytes and waits. With 40 or more bytes buffered, the first 40 are
                    // parsed and removed.
                    if (fromBuffer.size() >= newFrameLength) {
                      frame = fromBuffer.subList(0, newFrameLength);
                      Logger.verbose("UhfModelR2000.InnerCommand.peeker", "抽取到一个帧数据：" + Bytes.toHexString(frame));
                      try {
                        RegisterSpecs hostResponse = RegisterSpecs.parse(Bytes.toArray(frame));
                        outputBuffer.add(hostResponse);
                        Logger.verbose("UhfModelR2000.InnerCommand.peeker", "抽取到一个帧数据：" + hostResponse.toString());
                        frame.clear();
                      } catch (Exception e) {
                        e.printStackTrace();
                        Logger.verbose("UhfModelR2000.InnerCommand.peeker", "抽取到一个帧数据有误,清除所有数据");
                        Logger.verbose("UhfModelR2000.InnerCommand.peeker", "重新显示当前待解析数据长度:" + fromBuffer.size() + "" + Bytes.toHexString(fromBuffer));
                        fromBuffer.clear();
                        return;
                      }
                    } else {
                      //收到的数据不够，可能是一帧还没有接收处理完毕
                      if (newFrameLength > 256) {
                        //帧长度超过256，判定为收到的数据有问题，清理所有数据。
                        Logger.warn("UhfModelR2000.InnerCommand.peeker", "收到的数据量不够，应有数据帧" + newFrameLength + "长度太长，判定数据有错，清除所有数据");
                        Logger.warn("UhfModelR2000.InnerCommand.peeker", "当前要清除的待解析数据长度:" + fromBuffer.size() + "" + Bytes.toHexString(fromBuffer));
                        fromBuffer.clear();
                        return;
                      }
                      // A partial frame of plausible length is kept; the finally block then
                      // records its size in consumed, so the lone-zero check applies only to bytes
                      // that arrive after it.
                      Logger.verbose("UhfModelR2000.InnerCommand.peeker", "收到的数据量不够，返回，应有" + newFrameLength + "" + fromBuffer.size());
                      Logger.verbose("UhfModelR2000.InnerCommand.peeker", "重新显示当前待解析数据长度:" + fromBuffer.size() + "" + Bytes.toHexString(fromBuffer));
                      return;
                    }
                  } else {
                    //收到的数据量不够，直接返回
                    Logger.verbose("UhfModelR2000.InnerCommand.peeker", "收到的数据量不够最小限度：" + RegisterSpecs.headerLength());
                    return;
                  }
                  break;

              }
            }
          } catch (Exception e) {
            // Any unexpected failure during slicing, such as an exception from frameLength(), also
            // resets the buffer.
            e.printStackTrace();
            Logger.info("UhfModelR2000.InnerCommand.peeker", e.getMessage());
            fromBuffer.clear();
          } finally {
            // This runs after every pass inside the try, including the early returns, so consumed
            // always matches what remains in the buffer.
            consumed = fromBuffer.size();
          }
        }
      });

      // Opened only after all executors and the picker are in place, so no received frame can
      // arrive before routing exists.
      transceiver.open();

      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * 释放此接口所持有的所有数据资源
   */
  synchronized public void close() {
    // Not paired with any reset of the picker: consumed stays in the old picker instance until
    // open() installs a new one.
    transceiver.close();
  }

  /**
   * 中止一条命令的执行
   * @throws IOException
   */
  public void cancel() throws IOException {
    // Not synchronized, so it can be called while another thread holds this object's lock inside
    // execute(); it only sends the 8-byte cancel frame and waits for nothing.
    cancelCommand.execute((Void) null);
    DebugLog.info(LOG_TAG, "cancel operation execute");
  }

  /**
   * 中止当前命令的执行；与cancel()一样不等待本对象的锁，可由别的线程调用
   *
   * @throws IOException
   */
  void abort() throws IOException {
    // Sends the abort frame without waiting; the reply is swallowed by the picker and never
    // surfaces here.
    abortCommand.execute((Void) null);
  }

  /**
   * 读取寄存器
   *
   * @throws IOException
   * @throws TimeoutException
   */
  synchronized public int readRegister(AntennaBlock macReg) throws IOException, TimeoutException {
    // Delegates with the block's address.
    return readRegister(macReg.getAddress());
  }

  /**
   * 读取单寄存器的数值
   *
   * @param macRegDoubleByteAddress 被读取的寄存器索引
   * @return 读取到的寄存器的值
   * @throws IOException
   * @throws TimeoutException
   */
  synchronized public int readRegister(int macRegDoubleByteAddress) throws IOException, TimeoutException {
    // Copied into a final local so the anonymous listener below can capture it.
    final int macRegisterAddress = macRegDoubleByteAddress;
    // The listener fills the producer side of this channel and this thread waits on the consumer
    // side, which connects the frame callback to the blocking return.
    final ChannelFactory.BlockingChannel<Integer> retBox = ChannelFactory.create(1L);
    final ChannelFactory.BlockingChannel<Integer>.Consumer consumer = retBox.consumer();
    final ChannelFactory.BlockingChannel<Integer>.Producer producer = retBox.producer();
    RegReadExecutor executor = (RegReadExecutor) transceiver.lookup(RegisterCommand._RegRead);
    // Only replies for the requested address are accepted; replies for any other register are
    // ignored, which keeps late answers to earlier reads from being taken as this value.
    ResponseListener<RegisterSpecs.RegisterDef> listener = new ResponseListener<RegisterSpecs.RegisterDef>(RegisterSpecs.RegisterDef.class) {
      @Override
      protected void onResponse(RegisterSpecs.RegisterDef response) {
        if (macRegisterAddress == response.getAddress()) {
          response.getAddress();
          byte[] bs = response.getData();
          // The data bytes are decoded with Bytes.toIntLittleEndian; readRegisterBits relies on
          // this value's low byte coming first.
          producer.put(Bytes.toIntLittleEndian(bs));
        }
      }
    };
    // Listeners are stored one per response type, so this replaces the listener of any earlier
    // read; the synchronized methods keep two reads from overlapping.
    executor.addListener(listener);
    // false requests the register value; readRegisterInfo passes true to request the register's
    // description entry instead.
    executor.requestRegister(macRegisterAddress, false);
    // A null result after 3000 ms means no reply with a matching address arrived in time.
    Integer ret = consumer.poll(3000L, null);
    if (ret == null) {
      throw new TimeoutException();
    }
    return ret.intValue();
  }

  /**
   * Delegates with the block's address.
   */
  synchronized public RegisterSpecs.RegisterDef.RegisterDefEntry readRegisterInfo(AntennaBlock macRegAddress) throws IOException, TimeoutException {
    return readRegisterInfo(macRegAddress.getAddress());
  }

  /**
   * Same request-and-wait pattern as readRegister(int), but the listener returns the reply's entry
   * instead of decoding its data into an int.
   */
  synchronized public RegisterSpecs.RegisterDef.RegisterDefEntry readRegisterInfo(int macRegAddress) throws IOException, TimeoutException {
    final int macRegisterAddress = macRegAddress;
    final ChannelFactory.BlockingChannel<RegisterSpecs.RegisterDef.RegisterDefEntry> retBox = ChannelFactory.create(1L);
    final ChannelFactory.BlockingChannel<RegisterSpecs.RegisterDef.RegisterDefEntry>.Consumer consumer = retBox.consumer();
    final ChannelFactory.BlockingChannel<RegisterSpecs.RegisterDef.RegisterDefEntry>.Producer producer = retBox.producer();
    RegReadExecutor executor = (RegReadExecutor) transceiver.lookup(RegisterCommand._RegRead);
    ResponseListener<RegisterSpecs.RegisterDef> listener = new ResponseListener<RegisterSpecs.RegisterDef>(RegisterSpecs.RegisterDef.class) {
      @Override
      protected void onResponse(RegisterSpecs.RegisterDef response) {
        if (macRegisterAddress == response.getAddress()) {
          response.getAddress();
          RegisterSpecs.RegisterDef.RegisterDefEntry regInfo = response.getEntry();
          producer.put(regInfo);
        }
      }
    };
    executor.addListener(listener);
    executor.requestRegister(macRegisterAddress, true);
    RegisterSpecs.RegisterDef.RegisterDefEntry ret = consumer.poll(3000L, null);
    if (ret == null) {
      throw new TimeoutException();
    }
    return ret;
  }

  /**
   * 向多寄存器写入数值
   *
   * @param da 被写入的多寄存器内容
   * @throws IOException
   * @see #writeRegister(AntennaBlock, int)
   */
  synchronized public void writeRegister(AntennaBlock.Write da) throws IOException {
    // Delegates with the register and value held by the write description.
    writeRegister(da.getRegister(), da.getValue());
  }

  /**
   * 向寄存器写入一个数值
   *
   * @param macRegister 被写入的寄存器
   * @param regData     寄存器的数值
   * @throws IOException
   */
  synchronized public void writeRegister(AntennaBlock macRegister, int regData) throws IOException {
    // Delegates with the register's address.
    writeRegister(macRegister.getAddress(), regData);
  }

  /**
   * 向寄存器写入一个数值
   *
   * @param macRegisterAddress 索引
   * @param regData            数值
   * @throws IOException
   */
  synchronized public void writeRegister(int macRegisterAddress, int regData) throws IOException {
    // Fire-and-forget: this returns once the frame is sent, with no confirmation awaited. Writing
    // the HST_CMD address is refused by the executor.
    RegWriteExecutor executor = (RegWriteExecutor) transceiver.lookup(RegisterCommand._RegWrite);
    executor.writeRegister(macRegisterAddress, regData);
  }

  /**
   * 读取多个连续寄存器的内容
   *
   * @param macRegisterOfFirst 要开始读取的寄存器
   * @param bitCount           要读取的位数
   * @return bitCount转换为byte数组的内容，算法为向上对齐到Byte。
   * @throws IOException
   * @throws TimeoutException
   */
  final synchronized public byte[] readRegisterBits(AntennaBlock macRegisterOfFirst, int bitCount) throws IOException, TimeoutException {
    //寄存器索引开始值
    int registerAddress = macRegisterOfFirst.getAddress();
    //待读取到的字节总数
    int int32uByteCount = (bitCount + 8 - 1) / 8;
    //字节数组
    byte[] ret = new byte[int32uByteCount];
    //字节数组索引
    int pMask = 0;
    //读取开始
    while (int32uByteCount > 0) {
      //寄存器索引自增
      int registerAddress1 = registerAddress + 1;
      //读取一个寄存器
      int registerValue = readRegister(registerAddress);
      //平移偏移量
      int rightShift = 0;
      //本次读取的字节数
      int byteCount = 0;
      //设定本次读取的字节数
      if (int32uByteCount > 4) {
        //超过4个字节的，只读取前四个字节
        byteCount = 4;
      } else {
        //不够4个字节的，读取所有
        byteCount = int32uByteCount;
      }
      //减去字节数
      int32uByteCount -= byteCount;

      //读取字节数
      while (byteCount > 0) {
        //将读取到的寄存器的内容的低8bit存入字节数组的后边
        ret[pMask] = (byte) ((registerValue >> rightShift) & 0xff);
        //剩余要读取的字节数减一--
        byteCount--;
        //向右平移主键增长8bit
        rightShift += 8;
        //返回的字节数组的索引自增
        pMask++;
      }
      // Each register supplies up to 4 bytes, low byte first. Example: bitCount 40 gives 5 bytes;
      // register A fills ret[0..3] from bits 0-7, 8-15, 16-23 and 24-31, and register A+1 fills
      // ret[4] from its low 8 bits.
      registerAddress = registerAddress1;
    }
    //检查字节数是否为8的倍数
    if (bitCount % 8 != 0) {
      //不为8的倍数，将最后一个字节中多余的低位变成0
      ret[pMask - 1] &= 0xff << (8 - (bitCount % 8));
    }
    // Example: bitCount 12 gives 2 bytes, and the last one is masked with 0xff << 4, keeping its
    // top 4 bits and zeroing the low 4. bitCount 0 returns an empty array without reading any
    // register.
    return ret;
  }

  /**
   * @param macRegisterOfFirst 要开始写入的寄存器
   * @param int32uBitCount     要写入的位数
   * @param pMask              字节数据按照小端插入，则后者高位，可获得正确顺序数值
   * @throws IOException
   */
  final synchronized public void writeRegisterBits(AntennaBlock macRegisterOfFirst, int int32uBitCount, byte[] pMask) throws IOException {
    //开始的寄存器地址
    int int16uRegisterAddress = macRegisterOfFirst.getAddress();
    //计算按字节对齐(向后对齐)可以装入的字节数
    int byteCount = (int32uBitCount + 8 - 1) / 8;
    //字节数据索引
    int indexOfMask = 0;
    //循环开始
    while (byteCount > 0) {
      //当前寄存器的内容
      int int32uRegisterValue = 0;
      //左移位数
      int int32uLeftShift = 0;

      // Each register takes up to 4 bytes of pMask, the first byte in its low 8 bits. Example:
      // {0x11,0x22,0x33,0x44,0x55} with 40 bits writes 0x44332211 to register A and 0x55 to A+1.
      // pMask must hold at least (bitCount+7)/8 bytes.
      int int32uLoopCount = 0;
      if (byteCount > 4) {
        int32uLoopCount = 4;
      } else {
        int32uLoopCount = (byteCount);
      }
      byteCount -= int32uLoopCount;
      while (int32uLoopCount > 0) {
        //将pMask对应获取到的字节转换为无符号整数并前移然后“补在”变量尾部
        int32uRegisterValue |= (0xFF & ((long) pMask[indexOfMask])) << int32uLeftShift;
        //剩余循环次数减一
        int32uLoopCount--;
        //平移数增加
        int32uLeftShift += 8;
        //字节索引增长
        indexOfMask++;
      }

      //判是否为最后一个字节，需考虑字节不对齐的问题，有效位不足按0占位。
      if (byteCount == 0 && int32uBitCount % 8 != 0) {
        // Example for 12 bits: the last chunk has 2 bytes and the shift reaches 16. The mask
        // becomes -1 << 28, which is 0xF0000000, then >>> (32 - (16 - 4)) = 20, which gives
        // 0x00000F00. That clears the low 4 bits of the second byte, matching readRegisterBits,
        // where a partial last byte keeps its high bits.
        int int32uMask = -1;
        //去除无效位一(将补上的bit变成0.)
        int32uMask = (int32uMask << (32 - (8 - (int32uBitCount % 8)))) & ~0;
        //去除无效位二(将准备保留的bit留下)
        int32uMask >>>= 32 - (int32uLeftShift - (int32uBitCount % 8));
        //将无效位变成0，这部分对应的bit不写入。
        int32uRegisterValue = int32uRegisterValue & (~int32uMask);
      }

      // Registers are written one at a time to consecutive addresses, each through the
      // fire-and-forget writeRegister.
      writeRegister(int16uRegisterAddress++, int32uRegisterValue);
    }
  }

  /**
   * 执行单个命令
   *
   * @param macCommand 要执行的命令
   * @param processor  响应处理器
   * @throws IOException
   * @throws TimeoutException
   * @throws InterruptedException
   */
  synchronized public void execute(RegisterCommand macCommand, ResponseHandler2 processor) throws IOException, TimeoutException, InterruptedException, RadioException, ReaderException {
    // macCommand must be one that open() gave a HostCommandExecutor; the abort, cancel, read and
    // write commands map to other executor types and would fail this cast.
    HostCommandExecutor executor = (HostCommandExecutor) transceiver.lookup(macCommand);
    executor.execute(processor);
  }

  /**
   * For callers that need no responses: the empty handler ignores every frame, and a
   * ReaderException, which the executor throws when an Abort stop is requested, is rethrown as
   * IllegalStateException.
   */
  synchronized public void execute(RegisterCommand macCommand) throws IOException, TimeoutException, InterruptedException, RadioException {
    try {
      execute(macCommand, new ResponseHandler2.Empty());
    } catch (ReaderException e) {
      e.printStackTrace();
      throw new IllegalStateException();
    }
  }

  /**
   * 写入OEM寄存器
   *
   * @param macRegisterAddress : 索引
   * @param regData            : 数据
   * @throws IOException
   * @throws RadioException
   */
  synchronized public void writeOemRegister(int macRegisterAddress, int regData) throws IOException, TimeoutException, InterruptedException, RadioException {
    // Three steps in order: a write built from the address, a write built from the data, then
    // CMD_WROEM. That command waits for CommandEnd and throws RadioException if the MAC reports an
    // error.
    writeRegister(AntennaBlock.Write.oem(macRegisterAddress, 0));
    writeRegister(AntennaBlock.Write.oem(regData));
    execute(RegisterCommand.CMD_WROEM);
  }

  /**
   * 读取OEM寄存器数值
   *
   * @param macRegisterAddress 索引
   * @return 寄存器数值
   * @throws IOException
   * @throws RadioException
   */
  synchronized public int readOemRegister(final int macRegisterAddress) throws IOException, TimeoutException, InterruptedException, RadioException {
    // Only the address write is needed before CMD_RDOEM; the value comes back as an OEMConfigRead
    // response while the command runs.
    writeRegister(AntennaBlock.Write.oem(macRegisterAddress, 0));
    // Filled from the handler callback and read after execute() returns, so the value can leave
    // the anonymous class.
    final AtomicReference<Integer> ret = new AtomicReference<>();
    try {
      execute(RegisterCommand.CMD_RDOEM, new ResponseHandler2.Adapter() {
        @Override
        public void onResponse(RegisterSpecs.CommandBeginResponse resp) {
        }

        @Override
        public void onResponse(RegisterSpecs.CommandEndResponse resp) {
        }

        @Override
        public void onResponse(RegisterSpecs.OemConfigReadResponse resp) {
          // Replies for another address are ignored.
          if (macRegisterAddress == resp.getAddress()) {
            byte[] data = resp.getData();
            // Empty data leaves ret unset, which surfaces below as TimeoutException even though
            // the command itself completed.
            if (data == null || data.length == 0) {
              return;
            }
            ret.set(Bytes.toIntLittleEndian(data));
          }
        }
      });
    } catch (ReaderException e) {
      e.printStackTrace();
      throw new IllegalStateException("此异常暂不会在此处抛出");
    }
    // Reached after CommandEnd arrived without any matching OEMConfigRead reply.
    if (ret.get() == null) {
      throw new TimeoutException();
    }
    return ret.get();
  }

  /**
   * 从通用寄存器取出MAC层的错误号
   *
   * @return MAC层错误号
   * @throws IOException
   */
  synchronized public int getMacErrorCode() throws IOException, TimeoutException {
    // A plain register read, subject to the same 3000 ms timeout.
    int ec = readRegister(AntennaBlock.Ox0005GeneralBlock_MAC_ERROR_Ro);
    return ec;
  }

  synchronized public MacErrorCode getMacError() throws IOException, TimeoutException {
    // Same read as getMacErrorCode, then mapped to the enum with fromCode.
    int ec = readRegister(AntennaBlock.Ox0005GeneralBlock_MAC_ERROR_Ro);
    return MacErrorCode.fromCode(ec);
  }

  /**
   * 清除错误标志
   *
   * @throws IOException
   * @throws TimeoutException
   * @throws InterruptedException
   * @throws RadioException
   */
  synchronized public void clearError() throws IOException, TimeoutException, InterruptedException, RadioException {
    // Runs CMD_CLRERR as a host command; a non-success code in its CommandEnd is thrown as
    // RadioException.
    execute(RegisterCommand.CMD_CLRERR);
  }

  /**
   * Sends the 8-byte abort request; SUCCESS_FRAME and FAILURE_FRAME are the two replies the picker
   * recognises and drops.
   */
  private static final class AbortCommand extends BaseCommand {

    static final byte[] SUCCESS_FRAME = {0x40, 0x03, (byte) 0xBF, (byte) 0xFC, (byte) 0xBF, (byte) 0xFC, (byte) 0xBF, (byte) 0xFC};
    static final byte[] FAILURE_FRAME = {0x40, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * The argument is cast to Void, so only null is accepted; any other object fails the cast.
     */
    @Override
    public Void handle(Object o1) throws IOException, InterruptedException, Exception {
      return execute((Void) o1);
    }

    @Override
    public Void execute(Void parameter) throws IOException {
      send(new byte[]{0x40, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
      return null;
    }
  }

  /**
   * Sends the 8-byte cancel request; the picker has no case for a reply to it.
   */
  private static final class CancelCommand extends BaseCommand {

    @Override
    public Void handle(Object o1) throws IOException, InterruptedException, Exception {
      return execute((Void) o1);
    }

    @Override
    public Void execute(Void parameter) throws IOException {
      send(new byte[]{0x40, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
      return null;
    }
  }

  /**
   * Routes both execute(Object) and handle(Object) into execute(Void); subclasses must override
   * execute(Void), because the base version throws.
   */
  private static abstract class BaseCommand extends ResponseRouter {
    @Override
    public Object execute(Object o1) throws IOException, InterruptedException, Exception {
      return execute((Void) o1);
    }

    @Override
    public Void handle(Object o1) throws IOException, InterruptedException, Exception {
      return execute((Void) o1);
    }

    /**
     * Passes no response types to ResponseRouter.
     */
    public BaseCommand() {
      super();
    }

    public Void execute(Void parameter) throws IOException, InterruptedException, Exception {
      throw new IllegalStateException();
    }
  }

  /**
   * Runs one host command: writes the command code to HST_CMD, then loops on take() and dispatches
   * each response until CommandEnd. host is used to send cancel and abort frames, because this
   * executor does not hold those commands.
   */
  private final static class HostCommandExecutor extends SerialTransceiver.Executor<RegisterSpecs.ResponseType, RegisterSpecs, ResponseHandler2, Void> {
    private final MacCommander host;
    private final RegisterCommand command;

    public HostCommandExecutor(MacCommander macCommander, RegisterCommand macCommand, RegisterSpecs.ResponseType... responseTypes) {
      super(responseTypes);
      this.host = macCommander;
      this.command = macCommand;
      if (macCommand.getDescription() != null) {
      }
    }

    /**
     * Results are delivered only through processor; the return value is always null.
     */
    @Override
    final public Void execute(ResponseHandler2 processor) throws RadioException, IOException, TimeoutException, InterruptedException, ReaderException {
      //中止操作代码块，用于侦测上层是否进行了中止操作
      ResponseHandler2.AbortableOperation stopHandle = processor.getOperation();
      try {
        // cancelable is an inherited flag; the same guard appears in every executor that sends.
        if (cancelable) {
          prepareSend();
        }
        // Called before the command frame is sent, so anything it drops predates this command.
        clearReceived();
        // Writing the command code into HST_CMD is what starts a host command; RegWriteExecutor
        // refuses that address, so this executor is the only place it happens.
        send(HostCommandFrame.createWriteFrame(AntennaBlock.OxF000HostCommandBlock_HST_CMD, command.getCode().intValue()).getBytes());

        // Registers itself as the handler's cancel stub in its constructor, so the handler can
        // trigger invoke(), which sends a cancel frame.
        HostResponseDispatcher dispatcher = new HostResponseDispatcher(processor) {
          @Override
          public void invoke() {
            // 发送取消命令
            try {
              host.cancel();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        };

        long endTime;
        long nextTime;
        // Counts polls made while a stop is pending; together with lastSendCancelTime it limits
        // how often stop frames are re-sent.
        long stopHandlePollTimes = 0;
        long lastSendCancelTime = 0;

        // One response per pass; only CommandEnd, an error, a timeout or an abort leaves this
        // loop.
        while (true) {
          RegisterSpecs hr = null;
          {
            // 等待最大的时间，cancelable只决定是否响应停止请求
            endTime = SystemClock.elapsedRealtime() + 10000;
            // The 10000 ms deadline is reset for each response, so a long command is fine as long
            // as frames keep arriving; take(10) is what lets stop requests be polled between
            // responses.
            while (true) {
              // 如果已经读取到数据，退出
              if (hr != null) {
                break;
              }
              // 尝试接受回复
              hr = take(10);

              // A stop frame is sent only on every 10th poll and only if more than 200 ms have
              // passed since the previous one. Example: polls 0, 10 and 20 qualify, but poll 10 is
              // skipped if it comes within 200 ms of poll 0.
              final int cancelfreq = 10;
              // Stop requests are honoured only when both the executor and the caller's operation
              // allow cancelling.
              if (cancelable && stopHandle != null && stopHandle.isCancellable()) {
                Logger.info("MyExcutorHostCmdNormal", "execute:stopHandle:preCancelTimes:" + stopHandlePollTimes);
                if (stopHandlePollTimes % cancelfreq == 0) {
                  // 尝试重新发送cancel
                  nextTime = SystemClock.elapsedRealtime();
                  if (nextTime - lastSendCancelTime > 200) {
                    lastSendCancelTime = nextTime;
                    Logger.info("MyExcutorHostCmdNormal", "execute:stopHandle:preCancelSend:" + lastSendCancelTime);

                    switch (stopHandle.getCancelType()) {
                      // After a cancel the loop keeps running, so later responses, including the
                      // final CommandEnd, are still dispatched and checked.
                      case Cancel:
                        host.cancel();
                        lastSendCancelTime = SystemClock.elapsedRealtime();
                        Logger.info("MyExcutorHostCmdNormal", "execute:Cancel");
                        break;
                      // Abort sends two abort frames 100 ms apart, drops buffered responses and
                      // leaves with ReaderException without waiting for CommandEnd.
                      case Abort:
                        host.abort();
                        SystemClock.sleep(100);
                        host.abort();
                        clearReceived();
                        Logger.info("MyExcutorHostCmdNormal", "execute: throw new MacCommandAbortException()");
                        throw new ReaderException();
                      default:
                        break;
                    }
                  }
                }
                // Also counts polls that did not send anything, which keeps the every-10th-poll
                // rule.
                stopHandlePollTimes++;
              }
              // 如果已经读取到数据，退出
              if (hr != null) {
                break;
              }
              // 如果超过剩余等待时间，返回
              nextTime = SystemClock.elapsedRealtime();
              // Leaves the inner loop with hr still null, which the check below turns into a
              // timeout.
              if (nextTime >= endTime) {
                break;
              }
            }
          }
          // No response within 10000 ms: the command is aborted before TimeoutException, so the
          // radio is not left running.
          if (hr == null) {
            host.abort();
            throw new TimeoutException();
          }

          if (processor != null) {
            // Every response reaches the handler before the CommandEnd check, so the handler sees
            // an error-carrying CommandEnd too.
            dispatcher.dispatch(hr);
          }
          // 如果抽取到的是一条命令结束帧，检查其错误等级
          if (hr.getKey() == RegisterSpecs.ResponseType.CommandEnd) {
            // A non-success MAC error becomes RadioException; MACERR_SUCCESS ends the command
            // normally.
            MacErrorCode macError = hr.as(RegisterSpecs.CommandEndResponse.class).getMacError();
            if (macError != MacErrorCode.MACERR_SUCCESS) {
              throw new RadioException(macError);
            }
            break;
          }
        }
      } catch (InterruptedException e) {
        // Interruption during take() aborts the command the same way a requested Abort does, then
        // rethrows.
        e.printStackTrace();
        host.abort();
        SystemClock.sleep(100);
        host.abort();
        clearReceived();
        throw e;
      } finally {
        // Runs on every exit path, including exceptions, so the operation is re-armed for its next
        // use.
        if (stopHandle != null) {
          stopHandle.prepare();
        }
      }
      return null;
    }

    /**
     * Maps each ResponseType to the matching typed onResponse overload of the handler; response
     * types without a case are dropped silently.
     */
    public abstract static class HostResponseDispatcher extends ResponseHandler2.CancelStub {
      private final ResponseHandler2 handler;

      public HostResponseDispatcher(ResponseHandler2 responseProcessor) {
        // A null handler is rejected here. Registering as the cancel stub connects the handler to
        // invoke().
        this.handler = Preconditions.checkNotNull(responseProcessor);
        handler.setCancelStub(this);
      }

      /**
       * Each cast relies on the frame's key matching its class; a mismatch would throw
       * ClassCastException inside the command loop.
       */
      public void dispatch(RegisterSpecs resp) {
        switch (resp.getKey()) {
          case AntennaBegin:
            handler.onResponse((RegisterSpecs.AntennaBeginResponse) resp);
            break;
          case AntennaCycleBegin:
            handler.onResponse((RegisterSpecs.AntennaCycleBeginResponse) resp);
            break;
          case AntennaCycleEnd:
            handler.onResponse((RegisterSpecs.AntennaCycleEndResponse) resp);
            break;
          case AntennaEnd:
            handler.onResponse((RegisterSpecs.AntennaEndResponse) resp);
            break;
          case CarrierInfo:
            handler.onResponse((RegisterSpecs.CarrierInfoResponse) resp);
            break;
          case CommandActive:
            handler.onResponse((RegisterSpecs.CommandActiveResponse) resp);
            break;
          case CommandBegin:
            handler.onResponse((RegisterSpecs.CommandBeginResponse) resp);
            break;
          case CommandEnd:
            handler.onResponse((RegisterSpecs.CommandEndResponse) resp);
            break;
          case Debug:
            handler.onResponse((RegisterSpecs.DebugResponse) resp);
            break;
          case GPIRead:
            handler.onResponse((RegisterSpecs.GpioResponse) resp);
            break;
          case Inventory:
            handler.onResponse((RegisterSpecs.InventoryResponse) resp);
            break;
          case InventoryCycleBegin:
            handler.onResponse((RegisterSpecs.InventoryCycleBeginResponse) resp);
            break;
          case InventoryCycleEnd:
            handler.onResponse((RegisterSpecs.InventoryCycleEndResponse) resp);
            break;
          case InventoryCycleEndDiagnostics:
            handler.onResponse((RegisterSpecs.InventoryCycleEndDiagnosticsResponse) resp);
            break;
          case InventoryResponseDiagnostics:
            handler.onResponse((RegisterSpecs.InventoryDiagnosticsResponse) resp);
            break;
          case InventoryRoundBegin:
            handler.onResponse((RegisterSpecs.InventoryRoundBeginResponse) resp);
            break;
          case InventoryRoundBeginDiagnostics:
            handler.onResponse((RegisterSpecs.InventoryRoundBeginDiagnosticsResponse) resp);
            break;
          case InventoryRoundEnd:
            handler.onResponse((RegisterSpecs.InventoryRoundEndResponse) resp);
            break;
          case InventoryRoundEndDiagnostics:
            handler.onResponse((RegisterSpecs.InventoryRoundEndDiagnosticsResponse) resp);
            break;
          case LinkProfileXCVRRegisterRead:
            handler.onResponse((RegisterSpecs.RegisterReadResponse) resp);
            break;
          case MACBypassRead:
            handler.onResponse((RegisterSpecs.MacBypassReadResponse) resp);
            break;
          case NonCriticalFault:
            handler.onResponse((RegisterSpecs.NonCriticalFaultResponse) resp);
            break;
          case NVMemoryUpdateConfiguration:
            handler.onResponse((RegisterSpecs.NvMemoryUpdateResponse) resp);
            break;
          case OEMConfigRead:
            handler.onResponse((RegisterSpecs.OemConfigReadResponse) resp);
            break;
          case PowerLevelInfo:
            handler.onResponse((RegisterSpecs.PowerResponse) resp);
            break;
          case RadioStatus:
            handler.onResponse((RegisterSpecs.StatusResponse) resp);
            break;
          case SensorValue:
            handler.onResponse((RegisterSpecs.SensorValueResponse) resp);
            break;
          case TagAccess:
            handler.onResponse((RegisterSpecs.OperationResponse) resp);
            break;
          case TestBER_PERResult:
            handler.onResponse((RegisterSpecs.TestBerPerResultResponse) resp);
            break;
          case TestInventoryStatistics:
            handler.onResponse((RegisterSpecs.TestInventoryStatisticsResponse) resp);
            break;
          case TestPatternBoundsCheck:
            handler.onResponse((RegisterSpecs.TestPatternBoundsCheckResponse) resp);
            break;
          case TestPatternFFs:
            handler.onResponse((RegisterSpecs.TestPatternFFsResponse) resp);
            break;
          case TestPatterns00s:
            handler.onResponse((RegisterSpecs.TestPattern00sResponse) resp);
            break;
          case TestPatternWalking0s:
            handler.onResponse((RegisterSpecs.TestPatternWalking0sResponse) resp);
            break;
          case TestPatternWalking1s:
            handler.onResponse((RegisterSpecs.TestPatternWalking1sResponse) resp);
            break;
          case TestRSSI:
            handler.onResponse((RegisterSpecs.TestRssiResponse) resp);
            break;
          case TestXYPair:
            handler.onResponse((RegisterSpecs.TestXyPairResponse) resp);
            break;
          case TestResult:
            handler.onResponse((RegisterSpecs.TestResultResponse) resp);
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Registered with no response types; only writeRegister does work, and the inherited entry
   * points always throw.
   */
  private static final class RegWriteExecutor extends ResponseRouter {
    @Override
    public Object execute(Object o1) throws IOException, InterruptedException, Exception {
      return execute((Void) o1);
    }

    @Override
    public Void handle(Object o1) throws IOException, InterruptedException, Exception {
      return execute((Void) o1);
    }

    public RegWriteExecutor() {
      super();
    }

    /**
     * Final and throwing, so the generic execute and handle paths can't be used for writes.
     */
    final public Void execute(Void parameter) {
      throw new IllegalStateException();
    }

    public Void writeRegister(int macRegisterAddress, int regData) throws IOException {
      // HST_CMD is reserved for HostCommandExecutor, which also waits for and checks CommandEnd; a
      // plain write there would start a command that no one waits for.
      if (macRegisterAddress == AntennaBlock.OxF000HostCommandBlock_HST_CMD.getAddress()) {
        throw new IllegalArgumentException();
      }

      if (cancelable) {
        prepareSend();
      }
      // Returns as soon as the frame is sent; no reply is read.
      send(HostCommandFrame.createWriteFrame(macRegisterAddress, regData).getBytes());
      return null;
    }
  }

  /**
   * Asks for _HostRegResp frames, which reach onFrame and then dispatch, where the listener added
   * by readRegister or readRegisterInfo picks them up.
   */
  private static final class RegReadExecutor extends ResponseRouter {
    @Override
    public Object execute(Object o1) throws IOException, InterruptedException, Exception {
      return execute((Void) o1);
    }

    @Override
    public Void handle(Object o1) throws IOException, InterruptedException, Exception {
      return execute((Void) o1);
    }

    public RegReadExecutor() {
      super(RegisterSpecs.ResponseType._HostRegResp);
    }

    final public Void execute(Void parameter) throws IOException, InterruptedException, Exception {
      throw new IllegalStateException();
    }

    /**
     * regInfoReq picks the request kind: false for the value (readRegister), true for the
     * description entry (readRegisterInfo).
     */
    public Void requestRegister(int macRegisterAddress, boolean regInfoReq) throws IOException {
      if (cancelable) {
        prepareSend();
      }
      send(HostCommandFrame.createReadFrame(macRegisterAddress, regInfoReq).getBytes());
      return null;
    }
  }

  /**
   * The class given here becomes, through ResponseType.of, the key under which ResponseRouter
   * stores this listener.
   */
  public static abstract class ResponseListener<TyepOfListener extends RegisterSpecs> {
    private final Class<TyepOfListener> responseType;

    public ResponseListener(Class<TyepOfListener> responseType) {
      this.responseType = responseType;
    }

    public RegisterSpecs.ResponseType getResponseType() {
      return RegisterSpecs.ResponseType.of(responseType);
    }

    protected abstract void onResponse(TyepOfListener response);
  }

  /**
   * Holds at most one listener per response type; frames the executor receives come in through
   * onFrame and go to the listener for their key.
   */
  static abstract class ResponseRouter<TOfParamter> extends SerialTransceiver.Executor {
    private final EnumMap<RegisterSpecs.ResponseType, ResponseListener<? extends RegisterSpecs>> listeners = new EnumMap<RegisterSpecs.ResponseType, ResponseListener<? extends RegisterSpecs>>(RegisterSpecs.ResponseType.class);
    DebugLog.Printer logger = DebugLog.getPrinter();

    @Override
    public Object execute(Object o1) throws IOException, InterruptedException, Exception {
      // handle() throws unless a subclass overrides it; all subclasses here instead route
      // execute(Object) into their own execute(Void).
      return handle((TOfParamter) o1);
    }

    @Override
    protected void onFrame(SerialTransceiver.Frame packet) {
      // Every frame given to an executor is cast to RegisterSpecs, which is what the picker
      // produces.
      dispatch((RegisterSpecs) packet);
    }

    public ResponseRouter(RegisterSpecs.ResponseType... wants) {
      super(wants);
    }

    public Void handle(TOfParamter parameter) throws IOException, InterruptedException, Exception {
      throw new IllegalStateException();
    }

    /**
     * Logs each frame, then calls at most one listener. Frames whose type has no listener are
     * dropped.
     */
    final protected void dispatch(RegisterSpecs response) {
      String simpleName = response.getClass().getSimpleName();
      // The simple name is compared with "CommandBegin" and "CommandEnd"; for those the content is
      // not logged, while other frames are logged with their content at debug level.
      if (simpleName.equals("CommandBegin")) {
        if (DebugLog.isEnabled()) {
          logger.info("received new response:", simpleName);
        }
      } else if (simpleName.equals("CommandEnd")) {
        if (DebugLog.isEnabled()) {
          logger.info("received new response:", simpleName);
        }
      } else {
        if (DebugLog.isEnabled()) {
          logger.debug("received new response:", simpleName + " content:" + response);
        }
      }
      ResponseListener<? extends RegisterSpecs> listener = listeners.get(response.getKey());
      if (listener != null) {
        // A _HostRegResp listener is called with the frame cast to RegisterDef; any other listener
        // gets the frame as plain RegisterSpecs.
        if (response.getKey() == RegisterSpecs.ResponseType._HostRegResp) {
          ResponseListener<RegisterSpecs.RegisterDef> l = (ResponseListener<RegisterSpecs.RegisterDef>) listener;
          l.onResponse((RegisterSpecs.RegisterDef) response);
        } else {
          ResponseListener<RegisterSpecs> l = (ResponseListener<RegisterSpecs>) listener;
          l.onResponse(response);
        }
      }
    }

    /**
     * Removes every listener, after which dispatch only logs incoming frames.
     */
    protected final void invoke() {
      listeners.clear();
    }

    /**
     * A null listener is rejected; a second listener for the same response type replaces the
     * first.
     */
    protected final void addListener(ResponseListener<? extends RegisterSpecs> listener) {
      if (listener == null) {
        throw new IllegalArgumentException();
      }
      listeners.put(listener.getResponseType(), listener);
    }
  }

}
