/*
 * Checks that the IPC protobuf messages round-trip through their Wire adapters, and that default
 * scalar fields encode to no bytes, so an empty payload decodes to the default message.
 */
package com.stripe.proto.api.ipc

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class IpcMessagesTest {
    @Test
    fun messagesRoundTripThroughTheirWireAdapters() {
        val request = ApplySettingsRequest(version = "2", absoluteFilePath = "/data/settings.json")
        assertEquals(request, ApplySettingsRequest.ADAPTER.decode(request.encode()))

        val response = GetBooleanResponse(success = true, value_ = true)
        assertEquals(response, GetBooleanResponse.ADAPTER.decode(response.encode()))
    }

    @Test
    fun defaultScalarsAreNotWrittenAndDecodeAsDefaults() {
        assertArrayEquals(ByteArray(0), ApplySettingsRequest().encode())
        assertEquals(ApplySettingsRequest(), ApplySettingsRequest.ADAPTER.decode(ByteArray(0)))
    }
}
