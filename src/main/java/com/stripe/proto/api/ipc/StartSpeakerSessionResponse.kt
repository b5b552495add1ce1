/*
 * Defines a proto3 message that carries one boolean success flag at tag 1, plus any unknown fields
 * kept from decoding. The companion ADAPTER writes the flag only when it is true. Decode falls
 * back to false when tag 1 is absent, so on the wire a false flag and a missing flag look the
 * same. The Builder, copy and newBuilder move the flag and the unknown bytes between immutable
 * instances and mutable builders. Equality and hashing derive from those two values, while
 * toString shows only the flag.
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
import kotlin.jvm.JvmField
import okio.ByteString

public class StartSpeakerSessionResponse(
  success: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) :
    Message<StartSpeakerSessionResponse, StartSpeakerSessionResponse.Builder>(ADAPTER,
        unknownFields) {
  /**
   * OMIT_IDENTITY records that the default value false is never written, which matches the checks
   * in encodedSize and in both encode paths.
   */
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0,
  )
  @JvmField
  public val success: Boolean = success

  public override fun newBuilder(): Builder {
    val builder = Builder()
    builder.success = success
    builder.addUnknownFields(unknownFields)
    return builder
  }

  public fun copy(success: Boolean = this.success, unknownFields: ByteString = this.unknownFields):
      StartSpeakerSessionResponse = StartSpeakerSessionResponse(success, unknownFields)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is StartSpeakerSessionResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (success != other.success) return false
    return true
  }

  /**
   * Caches the hash in the base-class field, treating 0 as "not yet computed", so a hash that
   * truly equals 0 is recomputed on each call; the flag is mixed in as result * 37 +
   * success.hashCode().
   */
  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + success.hashCode()
      super.hashCode = result
    }
    return result
  }

  /**
   * Lists only the declared field, so unknown bytes never appear in the text; a true flag prints
   * StartSpeakerSessionResponse{success=true}.
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """success=$success"""
    return result.joinToString(prefix = "StartSpeakerSessionResponse{", separator = ", ", postfix =
        "}")
  }

  public class Builder :
      Message.Builder<StartSpeakerSessionResponse, Builder>() {
    /**
     * Starts at false so that a builder left untouched builds the proto3 default.
     */
    @JvmField
    public var success: Boolean = false

    public fun success(success: Boolean): Builder = apply { this.success = success }

    override fun build(): StartSpeakerSessionResponse = StartSpeakerSessionResponse(
        success = success,
        unknownFields = buildUnknownFields())
  }

  public companion object {
    private const val serialVersionUID: Long = 0L

    @JvmField
    public val ADAPTER: ProtoAdapter<StartSpeakerSessionResponse> = object :
        ProtoAdapter<StartSpeakerSessionResponse>(
      FieldEncoding.LENGTH_DELIMITED,
      StartSpeakerSessionResponse::class,
      "type.googleapis.com/com.stripe.proto.api.ipc.StartSpeakerSessionResponse",
      Syntax.PROTO_3,
      null,
      "proto/modules/source-internal/src/main/proto/com/stripe/terminal/proto/api/ipc/ipc_service.proto"
    ) {
      // When success is true this adds 2 bytes (one tag byte for field 1 plus one varint byte for
      // the value) to the unknown-field length; when it is false nothing is added.
      override fun encodedSize(`value`: StartSpeakerSessionResponse): Int {
        var size = value.unknownFields.size
        if (value.success) {
          size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.success)
        }
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: StartSpeakerSessionResponse) {
        if (value.success) {
          ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.success)
        }
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its output from back to front, so writing the unknown fields
      // first places them after field 1 in the final bytes, the same layout the forward encode
      // produces.
      override fun encode(writer: ReverseProtoWriter, `value`: StartSpeakerSessionResponse) {
        writer.writeBytes(value.unknownFields)
        if (value.success) {
          ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.success)
        }
      }

      // If tag 1 repeats, each occurrence overwrites the last, so the final one wins; every other
      // tag number is preserved as an unknown field.
      override fun decode(reader: ProtoReader): StartSpeakerSessionResponse {
        var success: Boolean = false
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> success = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return StartSpeakerSessionResponse(
          success = success,
          unknownFields = unknownFields
        )
      }

      // Only the unknown bytes are dropped, so the success flag survives redaction unchanged.
      override fun redact(`value`: StartSpeakerSessionResponse): StartSpeakerSessionResponse =
          value.copy(
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
