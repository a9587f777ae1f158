/*
 * Reads the APK Signing Block of a zip file and returns its ID-value pairs as strings.
 * readSigningBlockPairs opens the file and calls locateSigningBlock, which scans back from the
 * file end for the End of Central Directory record. It follows that record's central directory
 * offset to the 24-byte footer in front of it and reads the whole block. parsePairs then cuts the
 * block's payload into value slices keyed by pair ID. After the empty-path check, every failure is
 * swallowed, so callers get an empty or partial map instead of an exception.
 */
package ms.bz.bd.c.util;

import android.text.TextUtils;

import com.volcengine.mobsecBiz.matrix.pgla;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 用于读取签名信息
 */
public final class ApkSigningBlock {

  /**
   * 读取签名信息
   *
   * @param path String
   * @return HashMap
   */
  public static HashMap readSigningBlockPairs(String path) {
    // A null or empty path returns null, whereas every later failure still returns the map, which
    // may be empty or partial.
    if (TextUtils.isEmpty(path)) {
      return null;
    }
    HashMap map = new HashMap();


    SigningBlockPair signingBlockPair = null;
    // Declared outside the try so that the finally block can close the file whichever step fails.
    RandomAccessFile randomFile = null;
    try {
      FileChannel fileChannel = null;
      randomFile = new RandomAccessFile(
              path,
              (String) pgla.a(16777217, 0, 0L, "", new byte[]{(byte) 55}));
      fileChannel = randomFile.getChannel();
      // When no valid block is found, this call returns null or throws; either way the outer catch
      // ends the work and the still-empty map is returned.
      signingBlockPair = locateSigningBlock(fileChannel);

      ByteBuffer buffer = (ByteBuffer) signingBlockPair.getFirst();
      Set<Map.Entry<Integer, ByteBuffer>> pairs = parsePairs(buffer).entrySet();

      for (Map.Entry<Integer, ByteBuffer> entry : pairs) {

        if (entry == null) {
          continue;
        }
        if ((entry.getKey() == null)) {
          continue;
        }


        // Pairs with ID 0x7109871a are left out; every other value is copied out and decoded with
        // the platform default charset.
        if (entry.getKey() != 0x7109871a) {
          // A failure on one entry skips only that entry and parsing of the rest continues.
          try {
            ByteBuffer value = entry.getValue();
            byte[] hb = value.array();
            // The value is a slice sharing the whole block's array, so arrayOffset must be added
            // or the copy would start at the block's beginning. Example: a slice starting at array
            // index 40 with position 0 and limit 10 copies indexes 40 to 49.
            int offset = value.arrayOffset();
            byte[] array = Arrays.copyOfRange(hb, offset + value.position(), offset + value.limit());


            String json = new String(array);

            map.put(entry.getKey(), json);
          } catch (Throwable e) {
          }
        }
      }
    } catch (Throwable e) {
    } finally {
      // Close errors are ignored so they cannot replace the result already built.
      try {
        if (randomFile != null) {
          randomFile.close();
        }
      } catch (Throwable e) {
      }
    }

    return map;
  }

  /**
   * 定位签名块的位置
   *
   * @param fileChannel FileChannel
   * @return SigningBlockPair
   * @throws IOException
   * @throws ApkSigningBlock.SigningBlockException
   */
  public static SigningBlockPair<ByteBuffer, Long> locateSigningBlock(FileChannel fileChannel) throws IOException, SigningBlockException {
    long size = fileChannel.size();
    // 22 bytes is the smallest End of Central Directory record, so a shorter file cannot contain
    // one.
    if (size < 22L) {
      throw new IOException((String)
              pgla.a(16777217, 0, 0L, "", new byte[]{}));
    } else {
      long magicCodePosition = size - 22L;
      // i is the candidate zip comment length, tried from 0 up to 65535, the largest the 16-bit
      // field allows. Example: a 1000-byte file with no comment has its record at 978 and matches
      // at i = 0.
      long markLoc = Math.min(magicCodePosition, 65535L);
      for (int i = 0; (long) i <= markLoc; ++i) {
        long eocdOffet = magicCodePosition - (long) i;
        ByteBuffer m = ByteBuffer.allocate(4);
        fileChannel.position(eocdOffet);
        fileChannel.read(m);
        m.order(ByteOrder.LITTLE_ENDIAN);

        if (m.getInt(0) == 101010256) {
          ByteBuffer buffer = ByteBuffer.allocate(2);
          fileChannel.position(eocdOffet + 20L);
          fileChannel.read(buffer);
          buffer.order(ByteOrder.LITTLE_ENDIAN);
          short commentLength = buffer.getShort(0);
          // A signature match only counts when the comment length stored at offset 20 equals i,
          // meaning the record ends exactly at end of file; this rejects signature-like bytes
          // inside the comment.
          if (commentLength == i) {
            ByteBuffer offsetBuffer = ByteBuffer.allocate(4);
            offsetBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // The record starts at size - 22 - commentLength, and its 4-byte central directory
            // offset sits 16 bytes in, which is size - commentLength - 6.
            long posCentralDir = fileChannel.size() - (long) commentLength - 6L;
            fileChannel.position(posCentralDir);
            fileChannel.read(offsetBuffer);
            long posIfContents = offsetBuffer.getInt(0);
            // 32 bytes are the minimum before the central directory: 8 for the block's leading
            // size plus the 24-byte footer.
            if (posIfContents < 32L) {
              throw new SigningBlockException((String)
                      pgla.a(16777217, 0, 0L, "", new byte[]{(byte) 45}));
            }

            // The footer holds the block size at 0 and two magic words at 8 and 16; if either word
            // differs, there is no signing block and null is returned.
            fileChannel.position(posIfContents - 24L);
            ByteBuffer block = ByteBuffer.allocate(24);
            fileChannel.read(block);
            block.order(ByteOrder.LITTLE_ENDIAN);



            if (block.getLong(8) != 2334950737559900225L || block.getLong(16) != 3617552046287187010L) {
              return null;
            }

            long blockSizeInFooter = block.getLong(0);

            // The footer size excludes the leading 8-byte size field, so the block spans size + 8
            // bytes. The upper bound keeps that sum within int range. Example: a footer size of
            // 4096 means reading 4104 bytes that start 4104 bytes before the central directory.
            if (blockSizeInFooter >= (long) block.capacity() && blockSizeInFooter <= 2147483639L) {
              int signingBlockSize = (int) (blockSizeInFooter + 8L);
              long signingBlockOff = posIfContents - signingBlockSize;
              if (signingBlockOff < 0L) {
                return null;
              } else {
                fileChannel.position(signingBlockOff);
                ByteBuffer signingBlock = ByteBuffer.allocate(signingBlockSize);
                fileChannel.read(signingBlock);
                signingBlock.order(ByteOrder.LITTLE_ENDIAN);
                // The leading size must repeat the footer size. The result carries the whole block
                // and its file offset.
                if (signingBlock.getLong(0) != blockSizeInFooter) {
                  return null;
                } else {
                  return SigningBlockPair.of(signingBlock, Long.valueOf(signingBlockOff));
                }
              }
            } else {
              return null;
            }
          }
        }
      }

      // No record matched anywhere in the scanned range.
      throw new IOException((String)
              pgla.a(16777217, 0, 0L, "", new byte[]{}));
    }
  }

  /**
   * Expects the whole block as returned by locateSigningBlock: little-endian, with the payload
   * between the 8-byte leading size and the 24-byte footer, so capacity must be at least 32.
   */
  public static LinkedHashMap parsePairs(ByteBuffer buffer) throws SigningBlockException {
    if (buffer.order() != ByteOrder.LITTLE_ENDIAN) {
      throw new IllegalArgumentException((String)
              pgla.a(16777217, 0, 0L, "", new byte[]{(byte) 35}));
    } else {
      int payloadEnd = buffer.capacity() - 24;
      if (payloadEnd < 8) {
        throw new IllegalArgumentException((String)
                pgla.a(16777217, 0, 0L, "", new byte[]{(byte) 118}));
      } else if (payloadEnd > buffer.capacity()) {
        throw new IllegalArgumentException((String)
                pgla.a(16777217, 0, 0L, "", new byte[]{(byte) 37}));
      } else {
        int originalLimit = buffer.limit();
        int originalPosition = buffer.position();
        ByteBuffer pairs;
        // The payload slice is taken between offsets 8 and payloadEnd. The finally block restores
        // the caller's position and limit, leaving the argument as it was. The slice's byte order
        // is set again because a new slice does not inherit it.
        try {
          ((Buffer) buffer).position(0);
          ((Buffer) buffer).limit(payloadEnd);
          ((Buffer) buffer).position(8);
          pairs = buffer.slice();
          pairs.order(buffer.order());
        } finally {
          ((Buffer) buffer).position(0);
          ((Buffer) buffer).limit(originalLimit);
          ((Buffer) buffer).position(originalPosition);
        }

        LinkedHashMap result = new LinkedHashMap();
        // Each pair is an 8-byte length followed by a 4-byte ID and length - 4 value bytes. A
        // short header, a length below 4 or above int range, or a length past the remaining bytes
        // throws, so one bad pair aborts the whole parse. Example: length 12 gives an ID and an
        // 8-byte value, and the next pair starts 20 bytes after this one began.
        while (pairs.hasRemaining()) {
          if (pairs.remaining() < 8) {
            throw new SigningBlockException((String)
                    pgla.a(16777217, 0, 0L, "", new byte[]{(byte) 114}));
          }
          long pairSize = pairs.getLong();
          if (pairSize < 4L || pairSize > 2147483647L) {
            throw new SigningBlockException((String)
                    pgla.a(16777217, 0, 0L, "", new byte[]{(byte) 116}));
          }
          int nextPosition = pairs.position() + (int) pairSize;
          if ((int) pairSize > pairs.remaining()) {
            throw new SigningBlockException((String)
                    pgla.a(16777217, 0, 0L, "", new byte[]{(byte) 113}));
          }
          Integer pairId = Integer.valueOf(pairs.getInt());
          int valueSize = (int) pairSize - 4;
          if (valueSize < 0) {
            throw new IllegalArgumentException((String)
                    pgla.a(16777217, 0, 0L, "", new byte[]{(byte) 115}));
          }
          int pairsLimit = pairs.limit();
          int pairsPosition = pairs.position();
          int valueEnd = pairsPosition + valueSize;
          if (valueEnd < pairsPosition || valueEnd > pairsLimit) {
            throw new BufferUnderflowException();
          }
          ((Buffer) pairs).limit(valueEnd);
          ByteBuffer pair;
          try {
            pair = pairs.slice();
            pair.order(pairs.order());
            ((Buffer) pairs).position(valueEnd);
          } finally {
            ((Buffer) pairs).limit(pairsLimit);
          }
          // Keeps pairs in file order; a repeated ID replaces the earlier value but keeps its
          // original place in iteration.
          result.put(pairId, pair);
          ((Buffer) pairs).position(nextPosition);
        }
        return result;
      }
    }
  }

  /**
   * Immutable two-value holder with value equality on both fields, treating two nulls as equal; of
   * builds it from a buffer and a file offset.
   */
  static final class SigningBlockPair<A, B> {
    public final A first;
    public final B second;

    private SigningBlockPair(A first, B second) {
      this.first = first;
      this.second = second;
    }

    public static SigningBlockPair of(ByteBuffer index, Long block) {
      return new SigningBlockPair(index, block);
    }


    public final A getFirst() {
      return this.first;
    }

    public final boolean equals(Object other) {
      if (this == other) {
        return true;
      } else if (other == null) {
        return false;
      } else if (SigningBlockPair.class != other.getClass()) {
        return false;
      } else {
        SigningBlockPair otherPair = (SigningBlockPair) other;
        if (this.first == null) {
          if (otherPair.first != null) {
            return false;
          }
        } else if (!this.first.equals(otherPair.first)) {
          return false;
        }

        if (this.second == null) {
          if (otherPair.second != null) {
            return false;
          }
        } else if (!this.second.equals(otherPair.second)) {
          return false;
        }

        return true;
      }
    }

    /**
     * The 31-based combination agrees with equals, because equal pairs hash their fields
     * identically.
     */
    public final int hashCode() {
      byte prime = 31;
      int initial = 1;
      int result = prime * initial + (this.first == null ? 0 : this.first.hashCode());
      result = prime * result + (this.second == null ? 0 : this.second.hashCode());
      return result;
    }
  }

  /**
   * Signals malformed signing block data, kept apart from the IOException raised for file reading
   * and a missing record.
   */
  public static final class SigningBlockException extends Exception {
    public SigningBlockException(String message) {
      super(message);
    }
  }
}
