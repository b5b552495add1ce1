/*
 * Holds a proto3 response with a single success flag, and converts it to and from protobuf bytes
 * through the companion ADAPTER. The Builder, newBuilder() and copy() create instances.
 * Unrecognized tags read during decode are kept in unknownFields and written back out on encode.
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

class UpdateLanguageResponse(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0,
  )
  val success: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<UpdateLanguageResponse, UpdateLanguageResponse.Builder>(ADAPTER, unknownFields) {
  override fun newBuilder(): Builder = Builder().also {
    it.success = success
    it.addUnknownFields(unknownFields)
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is UpdateLanguageResponse) return false
    // Unknown fields take part in equality, so two responses with the same flag can still be
    // unequal.
    if (unknownFields != other.unknownFields) return false
    return success == other.success
  }

  override fun hashCode(): Int {
    // The result is cached in the inherited hashCode field, and 0 means "not computed yet".
    // success contributes Boolean.hashCode, which is 1231 for true and 1237 for false.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + success.hashCode()
      hashCode = result
    }
    return result
  }

  /**
   * Unknown fields are left out of the text, so two unequal messages can print the same way.
   */
  override fun toString(): String = "UpdateLanguageResponse{success=$success}"

  fun copy(success: Boolean = this.success, unknownFields: ByteString = this.unknownFields):
      UpdateLanguageResponse = UpdateLanguageResponse(success, unknownFields)

  class Builder : Message.Builder<UpdateLanguageResponse, Builder>() {
    @JvmField
    var success: Boolean = false

    fun success(success: Boolean): Builder {
      this.success = success
      return this
    }

    override fun build(): UpdateLanguageResponse = UpdateLanguageResponse(
      success = success,
      unknownFields = buildUnknownFields()
    )
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<UpdateLanguageResponse> = object : ProtoAdapter<UpdateLanguageResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      UpdateLanguageResponse::class, 
      "type.googleapis.com/com.stripe.proto.api.ipc.UpdateLanguageResponse", 
      Syntax.PROTO_3, 
      null, 
      "proto/modules/source-internal/src/main/proto/com/stripe/terminal/proto/api/ipc/ipc_service.proto"
    ) {
      // false is the proto3 default and is not written. A response with success=false and no
      // unknown fields therefore sizes to 0 bytes. With true it is 2 bytes: key byte 8, from (1
      // shl 3) or varint type 0, plus one value byte.
      override fun encodedSize(value: UpdateLanguageResponse): Int {
        var size = value.unknownFields.size
        if (value.success != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.success)
        return size
      }

      override fun encode(writer: ProtoWriter, value: UpdateLanguageResponse) {
        if (value.success != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.success)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer builds from the end, so unknown fields go first here and still end up
      // after tag 1 in the output.
      override fun encode(writer: ReverseProtoWriter, value: UpdateLanguageResponse) {
        writer.writeBytes(value.unknownFields)
        if (value.success != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.success)
      }

      override fun decode(reader: ProtoReader): UpdateLanguageResponse {
        // When tag 1 is absent, the value stays false, so an explicit false and a missing field
        // decode the same way.
        var success: Boolean = false
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> success = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return UpdateLanguageResponse(
          success = success,
          unknownFields = unknownFields
        )
      }

      // Redaction only drops the unknown fields and keeps success unchanged.
      override fun redact(value: UpdateLanguageResponse): UpdateLanguageResponse = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
