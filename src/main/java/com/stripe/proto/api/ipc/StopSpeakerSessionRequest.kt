/*
 * Defines a proto3 message with no declared fields, whose only content is the unknown-field bytes
 * kept from a decoded payload. The companion ADAPTER copies those bytes straight to either writer.
 * It reads every incoming tag back as an unknown field, so re-encoding a decoded instance
 * reproduces the fields it carried. Builder, newBuilder and copy pass that single ByteString
 * between instances, and equals and hashCode compare and hash it alone.
 */
package com.stripe.proto.api.ipc

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import kotlin.jvm.JvmField
import okio.ByteString

public class StopSpeakerSessionRequest(
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<StopSpeakerSessionRequest, StopSpeakerSessionRequest.Builder>(ADAPTER, unknownFields)
    {
  /**
   * Copies the retained unknown bytes into the builder so that build() yields an instance equal to
   * this one.
   */
  public override fun newBuilder(): Builder {
    val builder = Builder()
    builder.addUnknownFields(unknownFields)
    return builder
  }

  public fun copy(unknownFields: ByteString = this.unknownFields): StopSpeakerSessionRequest =
      StopSpeakerSessionRequest(unknownFields)

  /**
   * Equality rests only on the unknown-field bytes, so every instance made with ByteString.EMPTY
   * equals every other such instance.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is StopSpeakerSessionRequest) return false
    if (unknownFields != other.unknownFields) return false
    return true
  }

  override fun hashCode(): Int = unknownFields.hashCode()

  /**
   * Returns a fixed string that omits any unknown fields, so all instances print identically.
   */
  override fun toString(): String = "StopSpeakerSessionRequest{}"

  public class Builder :
      Message.Builder<StopSpeakerSessionRequest, Builder>() {
    override fun build(): StopSpeakerSessionRequest =
        StopSpeakerSessionRequest(unknownFields = buildUnknownFields())
  }

  public companion object {
    private const val serialVersionUID: Long = 0L

    @JvmField
    public val ADAPTER: ProtoAdapter<StopSpeakerSessionRequest> = object :
        ProtoAdapter<StopSpeakerSessionRequest>(
      FieldEncoding.LENGTH_DELIMITED,
      StopSpeakerSessionRequest::class,
      "type.googleapis.com/com.stripe.proto.api.ipc.StopSpeakerSessionRequest",
      Syntax.PROTO_3,
      null,
      "proto/modules/source-internal/src/main/proto/com/stripe/terminal/proto/api/ipc/ipc_service.proto"
    ) {
      // No declared field contributes to the size, so it equals the number of retained bytes; this
      // is 0 for an instance decoded from an empty buffer.
      override fun encodedSize(`value`: StopSpeakerSessionRequest): Int {
        val size = value.unknownFields.size
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: StopSpeakerSessionRequest) {
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: StopSpeakerSessionRequest) {
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): StopSpeakerSessionRequest {
        // Each tag is handed to readUnknownField, because the message defines no tag of its own to
        // match.
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return StopSpeakerSessionRequest(
          unknownFields = unknownFields
        )
      }

      // Clearing the unknown bytes makes the result equal to a newly built empty instance.
      override fun redact(`value`: StopSpeakerSessionRequest): StopSpeakerSessionRequest =
          value.copy(
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
