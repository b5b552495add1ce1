/*
 * Represents a proto3 message that declares no fields and serves as an empty request body. All it
 * carries is unknownFields, the raw bytes of any tags read off the wire. The ADAPTER passes those
 * bytes through decode and both encode paths unchanged. equals and hashCode compare only those
 * bytes, and toString prints a fixed text that leaves them out.
 */
package com.stripe.proto.api.ipc

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

class GetStringRequest(
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<GetStringRequest, GetStringRequest.Builder>(ADAPTER, unknownFields) {
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.addUnknownFields(unknownFields)
    return builder
  }

  fun copy(unknownFields: ByteString = this.unknownFields): GetStringRequest = GetStringRequest(unknownFields)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GetStringRequest) return false
    if (unknownFields != other.unknownFields) return false
    return true
  }

  /**
   * Not cached, so each call hashes the unknown bytes again, and two requests with identical
   * unknown bytes hash the same.
   */
  override fun hashCode(): Int = unknownFields.hashCode()

  override fun toString(): String = "GetStringRequest{}"

  class Builder : Message.Builder<GetStringRequest, Builder>() {
    override fun build(): GetStringRequest = GetStringRequest(buildUnknownFields())
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<GetStringRequest> = object : ProtoAdapter<GetStringRequest>(
      FieldEncoding.LENGTH_DELIMITED,
      GetStringRequest::class,
      "type.googleapis.com/com.stripe.proto.api.ipc.GetStringRequest",
      Syntax.PROTO_3,
      null,
      "proto/modules/source-internal/src/main/proto/com/stripe/terminal/proto/api/ipc/ipc_service.proto"
    ) {
      // Nothing but the unknown bytes is ever written, so the size equals their length and is zero
      // for a request built with defaults.
      override fun encodedSize(`value`: GetStringRequest): Int {
        var size = value.unknownFields.size
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: GetStringRequest) {
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: GetStringRequest) {
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): GetStringRequest {
        // Each tag read is passed to readUnknownField because this message defines none, and the
        // gathered bytes are kept on the result.
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return GetStringRequest(
          unknownFields = unknownFields
        )
      }

      // Dropping the unknown bytes leaves nothing, so every redacted request equals
      // GetStringRequest() with its default.
      override fun redact(`value`: GetStringRequest): GetStringRequest = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
