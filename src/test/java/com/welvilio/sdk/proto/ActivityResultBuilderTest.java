/*
 * Round-trips PBSDKData$ActivityResult through its builder and parser, and also parses
 * hand-written bytes. sample builds one message with an activity, two threads (one with a null
 * name), a method and both long streams. The tests check that fields read back, that repeated
 * streams accept packed and unpacked records in wire order, that unknown fields are kept, and that
 * a cut message throws.
 */
package com.welvilio.sdk.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;
import com.google.protobuf.InvalidProtocolBufferException;

public class ActivityResultBuilderTest {

    private static PBSDKData$ActivityResult sample() {
        // The activity id -7 and the memory value -1 check that negative values survive encoding
        // unchanged.
        return PBSDKData$ActivityResult.newBuilder()
                .setActivity(PBSDKData$ActivityInfo.newBuilder().setStartTimeUs(1000L)
                        .setEndTimeUs(0L).setActivityId(-7).setActivityName("Main"))
                .addThreads(PBSDKData$ThreadInfo.newBuilder().setName("io").setType(1)
                        .setStartTimeUs(5L).setEndTimeUs(9L).setTid(42))
                .addThreads(PBSDKData$ThreadInfo.newBuilder().setName(null).setTid(0))
                .addMethodInfos(PBSDKData$MethodInfo.newBuilder().setName("onCreate")
                        .setStartTimeUs(3L).setEndTimeUs(4L).setTid(42))
                .addMemoryStream(100L).addMemoryStream(-1L).addCpuStream(30L)
                .build();
    }

    @Test
    public void roundTripThroughTheBuilder() throws Exception {
        PBSDKData$ActivityResult sent = sample();
        byte[] bytes = sent.toByteArray();
        PBSDKData$ActivityResult got = PBSDKData$ActivityResult.parseFrom(bytes);

        assertEquals(true, got.hasActivity());
        assertEquals("Main", got.getActivity().getActivityName());
        assertEquals(-7, got.getActivity().getActivityId());
        assertEquals(1000L, got.getActivity().getStartTimeUs());
        assertEquals(2, got.getThreadsCount());
        assertEquals("io", got.getThreads(0).getName());
        assertEquals(1, got.getThreads(0).getType());
        assertEquals(9L, got.getThreads(0).getEndTimeUs());
        // The thread built with setName(null) reads back with an empty name.
        assertEquals("", got.getThreads(1).getName());
        assertEquals(1, got.getMethodInfosCount());
        assertArrayEquals(sent.getMethodInfos(0).toByteArray(),
                got.getMethodInfos(0).toByteArray());
        assertEquals(Arrays.asList(100L, -1L), got.getMemoryStreamList());
        assertEquals(Arrays.asList(30L), got.getCpuStreamList());
        // Re-serialising the parsed message gives the same bytes, so field order and encoding are
        // stable across the round trip.
        assertArrayEquals(bytes, got.toByteArray());
    }

    @Test
    public void packedAndUnpackedStreamsAppendInOrder() throws Exception {
        byte[] bytes = {
            0x20, 5,             // memoryStream 5 (unpacked, tag 32)
            0x22, 2, 7, 8,       // memoryStream [7, 8] (packed, tag 34)
            0x20, 9,             // memoryStream 9
            0x2A, 1, 2,          // cpuStream [2] (packed, tag 42)
            0x28, 1,             // cpuStream 1 (unpacked, tag 40)
            0x78, 3              // field 15: unknown, kept
        };
        PBSDKData$ActivityResult got = PBSDKData$ActivityResult.parseFrom(bytes);

        // Memory-stream records arrive unpacked, packed, then unpacked, and their values are
        // appended in reading order: 5, then 7 and 8, then 9.
        assertEquals(Arrays.asList(5L, 7L, 8L, 9L), got.getMemoryStreamList());
        assertEquals(Arrays.asList(2L, 1L), got.getCpuStreamList());
        assertEquals(false, got.hasActivity());
        // The unknown field 15 with value 3 takes two bytes (tag 0x78 and value 3), so the kept
        // unknown-field set serializes to 2 bytes.
        assertEquals(2, got.getUnknownFields().getSerializedSize());
    }

    @Test(expected = InvalidProtocolBufferException.class)
    public void truncatedInputFails() throws Exception {
        // Five bytes keep the activity's tag and length but not its whole body.
        byte[] bytes = sample().toByteArray();
        // Cut inside the activity message, whose length prefix promises more bytes.
        PBSDKData$ActivityResult.parseFrom(Arrays.copyOf(bytes, 5));
    }
}
