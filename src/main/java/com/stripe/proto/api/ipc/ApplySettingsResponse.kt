/*
 * Represents a proto3 message with a single boolean field, success, and converts it to and from
 * wire bytes through the ADAPTER in its companion. Decoding builds an instance from the tags a
 * ProtoReader yields and keeps unrecognized tags as raw unknownFields, so re-encoding writes them
 * back out. The fields are read-only, so changed instances come from copy or from a Builder seeded
 * by newBuilder, and redact drops only the unknown bytes.
 */
package com.stripe.proto.api.ipc

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import okio.ByteString

class ApplySettingsResponse(
  @WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0,
  )
  val success: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ApplySettingsResponse, ApplySettingsResponse.Builder>(ADAPTER, unknownFields) {
  /**
   * Copies both the field and the unknown bytes, so build() on an untouched builder returns a
   * message equal to this one.
   */
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.success = success
    builder.addUnknownFields(unknownFields)
    return builder
  }

  fun copy(success: Boolean = this.success, unknownFields: ByteString = this.unknownFields):
      ApplySettingsResponse = ApplySettingsResponse(success, unknownFields)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ApplySettingsResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (success != other.success) return false
    return true
  }

  /**
   * Caches the result in the inherited hashCode field, where zero means not yet computed, so a
   * hash that really comes out as zero is recomputed on every call. With success true the value is
   * u * 37 + 1231, where u is the hash of unknownFields.
   */
  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + success.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += "success=$success"
    return result.joinToString(prefix = "ApplySettingsResponse{", separator = ", ", postfix = "}")
  }

  class Builder : Message.Builder<ApplySettingsResponse, Builder>() {
    var success: Boolean = false

    fun success(success: Boolean): Builder {
      this.success = success
      return this
    }

    override fun build(): ApplySettingsResponse = ApplySettingsResponse(success, buildUnknownFields())
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<ApplySettingsResponse> = object : ProtoAdapter<ApplySettingsResponse>(
      FieldEncoding.LENGTH_DELIMITED,
      ApplySettingsResponse::class,
      "type.googleapis.com/com.stripe.proto.api.ipc.ApplySettingsResponse",
      Syntax.PROTO_3,
      null,
      "proto/modules/source-internal/src/main/proto/com/stripe/terminal/proto/api/ipc/ipc_service.proto"
    ) {
      override fun encodedSize(`value`: ApplySettingsResponse): Int {
        var size = value.unknownFields.size
        // A false success equals the proto3 default and is omitted, while true adds 2 bytes: one
        // for the tag-1 key and one for the varint.
        if (value.success != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.success)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: ApplySettingsResponse) {
        if (value.success != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.success)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so writing the unknown bytes first puts
      // them last in the output, giving the same byte order as the forward encode.
      override fun encode(writer: ReverseProtoWriter, `value`: ApplySettingsResponse) {
        writer.writeBytes(value.unknownFields)
        if (value.success != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.success)
      }

      override fun decode(reader: ProtoReader): ApplySettingsResponse {
        var success: Boolean = false
        // Tags are handled in the order they arrive. A repeated tag 1 overwrites the earlier
        // value, and every other tag is copied into unknownFields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> success = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ApplySettingsResponse(
          success = success,
          unknownFields = unknownFields
        )
      }

      override fun redact(`value`: ApplySettingsResponse): ApplySettingsResponse = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
