/*
 * Defines a proto3 message with a single boolean success flag at tag 1, alongside any unknown
 * fields kept from decoding. The companion ADAPTER omits the flag from the output when it is
 * false. Decode starts the flag at false, so an absent tag 1 and an explicit false decode the same
 * way. The Builder, newBuilder and copy carry the flag and the unknown bytes between instances.
 * Equals and the cached hashCode combine both values, while toString shows only the flag.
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

public class StopSpeakerSessionResponse(
  success: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) :
    Message<StopSpeakerSessionResponse, StopSpeakerSessionResponse.Builder>(ADAPTER,
        unknownFields) {
  /**
   * OMIT_IDENTITY means the default false is left off the wire, which is why encodedSize and both
   * encode methods test the flag before writing it.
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
      StopSpeakerSessionResponse = StopSpeakerSessionResponse(success, unknownFields)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is StopSpeakerSessionResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (success != other.success) return false
    return true
  }

  /**
   * The computed hash is stored in the base-class field, with 0 meaning "not yet computed", so a
   * hash that happens to be 0 is recalculated each time; the flag is folded in as result * 37 +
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
   * Only the declared field is shown and unknown bytes are left out; a false flag prints
   * StopSpeakerSessionResponse{success=false}.
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """success=$success"""
    return result.joinToString(prefix = "StopSpeakerSessionResponse{", separator = ", ", postfix =
        "}")
  }

  public class Builder :
      Message.Builder<StopSpeakerSessionResponse, Builder>() {
    /**
     * Defaults to false so that an untouched builder produces the proto3 default value.
     */
    @JvmField
    public var success: Boolean = false

    public fun success(success: Boolean): Builder = apply { this.success = success }

    override fun build(): StopSpeakerSessionResponse = StopSpeakerSessionResponse(
        success = success,
        unknownFields = buildUnknownFields())
  }

  public companion object {
    private const val serialVersionUID: Long = 0L

    @JvmField
    public val ADAPTER: ProtoAdapter<StopSpeakerSessionResponse> = object :
        ProtoAdapter<StopSpeakerSessionResponse>(
      FieldEncoding.LENGTH_DELIMITED,
      StopSpeakerSessionResponse::class,
      "type.googleapis.com/com.stripe.proto.api.ipc.StopSpeakerSessionResponse",
      Syntax.PROTO_3,
      null,
      "proto/modules/source-internal/src/main/proto/com/stripe/terminal/proto/api/ipc/ipc_service.proto"
    ) {
      // A true flag adds 2 bytes, one for the field-1 tag and one for the varint value, to the
      // unknown-field length; a false flag adds none.
      override fun encodedSize(`value`: StopSpeakerSessionResponse): Int {
        var size = value.unknownFields.size
        if (value.success) {
          size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.success)
        }
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: StopSpeakerSessionResponse) {
        if (value.success) {
          ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.success)
        }
        writer.writeBytes(value.unknownFields)
      }

      // Because the reverse writer builds its output from the end, the unknown fields go first
      // here so that they follow field 1 in the finished bytes, the same order the forward encode
      // uses.
      override fun encode(writer: ReverseProtoWriter, `value`: StopSpeakerSessionResponse) {
        writer.writeBytes(value.unknownFields)
        if (value.success) {
          ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.success)
        }
      }

      // A repeated tag 1 overwrites the earlier value, so the last occurrence wins; any other tag
      // is kept as an unknown field.
      override fun decode(reader: ProtoReader): StopSpeakerSessionResponse {
        var success: Boolean = false
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> success = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return StopSpeakerSessionResponse(
          success = success,
          unknownFields = unknownFields
        )
      }

      // Redaction removes only the unknown bytes and leaves the success flag as it was.
      override fun redact(`value`: StopSpeakerSessionResponse): StopSpeakerSessionResponse =
          value.copy(
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
