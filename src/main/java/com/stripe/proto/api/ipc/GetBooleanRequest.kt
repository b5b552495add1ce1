/*
 * Represents a proto3 message with no declared fields, used as an empty request body. Its only
 * content is unknownFields, the raw bytes of tags it does not define. Decoding collects those
 * bytes, and both encode paths write them back unchanged. Equality and hashing depend on those
 * bytes alone, while toString never shows them.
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

class GetBooleanRequest(
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<GetBooleanRequest, GetBooleanRequest.Builder>(ADAPTER, unknownFields) {
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.addUnknownFields(unknownFields)
    return builder
  }

  fun copy(unknownFields: ByteString = this.unknownFields): GetBooleanRequest = GetBooleanRequest(unknownFields)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GetBooleanRequest) return false
    if (unknownFields != other.unknownFields) return false
    return true
  }

  /**
   * Recomputed from unknownFields on every call instead of cached, so two requests carrying the
   * same unknown bytes hash alike.
   */
  override fun hashCode(): Int = unknownFields.hashCode()

  override fun toString(): String = "GetBooleanRequest{}"

  class Builder : Message.Builder<GetBooleanRequest, Builder>() {
    override fun build(): GetBooleanRequest = GetBooleanRequest(buildUnknownFields())
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<GetBooleanRequest> = object : ProtoAdapter<GetBooleanRequest>(
      FieldEncoding.LENGTH_DELIMITED,
      GetBooleanRequest::class,
      "type.googleapis.com/com.stripe.proto.api.ipc.GetBooleanRequest",
      Syntax.PROTO_3,
      null,
      "proto/modules/source-internal/src/main/proto/com/stripe/terminal/proto/api/ipc/ipc_service.proto"
    ) {
      // The size is just the unknown bytes, so a request with none encodes to zero bytes.
      override fun encodedSize(`value`: GetBooleanRequest): Int {
        var size = value.unknownFields.size
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: GetBooleanRequest) {
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: GetBooleanRequest) {
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): GetBooleanRequest {
        // No tag is known to this message, so readUnknownField handles every one and the collected
        // bytes become unknownFields.
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return GetBooleanRequest(
          unknownFields = unknownFields
        )
      }

      // With no declared fields left after redaction, the result equals a freshly built empty
      // request.
      override fun redact(`value`: GetBooleanRequest): GetBooleanRequest = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
