/*
 * Defines a proto3 message with no declared fields, so its only content is whatever unknown fields
 * a decoded payload carried. The companion ADAPTER encodes by writing those retained bytes
 * verbatim. It decodes by sending every tag to readUnknownField, so a decode-then-encode round
 * trip keeps fields this type does not model. The Builder, newBuilder and copy all rebuild
 * instances from that single unknownFields value, and equality and hashing depend on it alone.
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

public class StartSpeakerSessionRequest(
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<StartSpeakerSessionRequest, StartSpeakerSessionRequest.Builder>(ADAPTER, unknownFields) {
  /**
   * Seeds the builder with the retained unknown-field bytes so that build() gives back an instance
   * equal to this one.
   */
  public override fun newBuilder(): Builder {
    val builder = Builder()
    builder.addUnknownFields(unknownFields)
    return builder
  }

  public fun copy(unknownFields: ByteString = this.unknownFields): StartSpeakerSessionRequest =
      StartSpeakerSessionRequest(unknownFields)

  /**
   * Two instances are equal exactly when their unknown-field bytes match, so any two built from
   * ByteString.EMPTY compare equal.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is StartSpeakerSessionRequest) return false
    if (unknownFields != other.unknownFields) return false
    return true
  }

  override fun hashCode(): Int = unknownFields.hashCode()

  /**
   * Prints no content, not even unknown fields, so every instance renders as the same empty-brace
   * text.
   */
  override fun toString(): String = "StartSpeakerSessionRequest{}"

  public class Builder :
      Message.Builder<StartSpeakerSessionRequest, Builder>() {
    override fun build(): StartSpeakerSessionRequest =
        StartSpeakerSessionRequest(unknownFields = buildUnknownFields())
  }

  public companion object {
    private const val serialVersionUID: Long = 0L

    @JvmField
    public val ADAPTER: ProtoAdapter<StartSpeakerSessionRequest> = object :
        ProtoAdapter<StartSpeakerSessionRequest>(
      FieldEncoding.LENGTH_DELIMITED,
      StartSpeakerSessionRequest::class,
      "type.googleapis.com/com.stripe.proto.api.ipc.StartSpeakerSessionRequest",
      Syntax.PROTO_3,
      null,
      "proto/modules/source-internal/src/main/proto/com/stripe/terminal/proto/api/ipc/ipc_service.proto"
    ) {
      // The size is just the length of the retained bytes, because no declared field adds to it;
      // an instance decoded from an empty buffer reports 0.
      override fun encodedSize(`value`: StartSpeakerSessionRequest): Int {
        val size = value.unknownFields.size
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: StartSpeakerSessionRequest) {
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: StartSpeakerSessionRequest) {
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): StartSpeakerSessionRequest {
        // Every tag, whatever its number, is kept as an unknown field, because the message
        // declares none of its own.
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return StartSpeakerSessionRequest(
          unknownFields = unknownFields
        )
      }

      // Dropping the unknown bytes leaves an instance equal to a freshly built empty one.
      override fun redact(`value`: StartSpeakerSessionRequest): StartSpeakerSessionRequest =
          value.copy(
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
