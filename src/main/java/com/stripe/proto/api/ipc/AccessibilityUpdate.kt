/*
 * Defines a protobuf message whose oneof updateMessage has one option: a nested
 * TalkbackSessionStatus holding a SessionType enum. Each message is immutable, and Builder or copy
 * produce changed instances. The companion ADAPTER encodes, decodes, sizes and redacts the outer
 * message. It hands the nested field to TalkbackSessionStatus.ADAPTER, which hands the enum to
 * SessionType.ADAPTER. Bytes read under tags the code does not handle are kept in unknownFields
 * and written back on encode, so they survive a round trip.
 */
package com.stripe.proto.api.ipc

import com.squareup.wire.EnumAdapter
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import com.squareup.wire.WireField
import okio.ByteString

/**
 * A null talkbackSessionStatus means no oneof option is set. A non-null one is still written to
 * the wire even when its sessionType is NONE.
 */
class AccessibilityUpdate(
  @field:WireField(
      adapter = "com.stripe.proto.api.ipc.AccessibilityUpdate${'$'}TalkbackSessionStatus#ADAPTER",
      oneofName = "updateMessage",
      schemaIndex = 0,
      tag = 1
  )
  val talkbackSessionStatus: TalkbackSessionStatus? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<AccessibilityUpdate, AccessibilityUpdate.Builder>(ADAPTER, unknownFields) {
  /**
   * Copies the unknown bytes into the builder so that a later build() keeps them alongside any
   * edited field.
   */
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.talkbackSessionStatus = talkbackSessionStatus
    builder.addUnknownFields(unknownFields)
    return builder
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is AccessibilityUpdate) return false
    // Unknown bytes take part in equality, so two messages with the same status but different
    // unknown fields are not equal.
    if (unknownFields != other.unknownFields) return false
    if (talkbackSessionStatus != other.talkbackSessionStatus) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in super.hashCode, with 0 meaning not yet computed, so a message whose
    // hash works out to 0 is recomputed on every call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (talkbackSessionStatus?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // A null status is left out, so an empty message prints as AccessibilityUpdate{}.
    if (talkbackSessionStatus != null) result += """talkbackSessionStatus=$talkbackSessionStatus"""
    return result.joinToString(prefix = "AccessibilityUpdate{", separator = ", ", postfix = "}")
  }

  fun copy(talkbackSessionStatus: TalkbackSessionStatus? = this.talkbackSessionStatus,
      unknownFields: ByteString = this.unknownFields): AccessibilityUpdate =
      AccessibilityUpdate(talkbackSessionStatus, unknownFields)

  class Builder : Message.Builder<AccessibilityUpdate, Builder>() {
    @JvmField
    var talkbackSessionStatus: TalkbackSessionStatus? = null

    fun talkbackSessionStatus(talkbackSessionStatus: TalkbackSessionStatus?): Builder {
      this.talkbackSessionStatus = talkbackSessionStatus
      return this
    }

    // Attaches the unknown bytes gathered through addUnknownFields, for example those copied in by
    // newBuilder.
    public override fun build(): AccessibilityUpdate = AccessibilityUpdate(talkbackSessionStatus,
        buildUnknownFields())
  }

  /**
   * The OMIT_IDENTITY label means NONE is never written, and an absent field decodes as NONE, so a
   * reader cannot tell the two apart.
   */
  class TalkbackSessionStatus(
    @field:WireField(
        adapter = "com.stripe.proto.api.ipc.AccessibilityUpdate${'$'}TalkbackSessionStatus${'$'}SessionType#ADAPTER",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 0,
        tag = 1
    )
    val sessionType: SessionType = SessionType.NONE,
    unknownFields: ByteString = ByteString.EMPTY
  ) : Message<TalkbackSessionStatus, TalkbackSessionStatus.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder(): Builder {
      val builder = Builder()
      builder.sessionType = sessionType
      builder.addUnknownFields(unknownFields)
      return builder
    }

    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is TalkbackSessionStatus) return false
      if (unknownFields != other.unknownFields) return false
      if (sessionType != other.sessionType) return false
      return true
    }

    override fun hashCode(): Int {
      var result = super.hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + sessionType.hashCode()
        super.hashCode = result
      }
      return result
    }

    override fun toString(): String {
      val result = mutableListOf<String>()
      // Unlike the outer message, sessionType is always printed, including when it is NONE.
      result += """sessionType=$sessionType"""
      return result.joinToString(prefix = "TalkbackSessionStatus{", separator = ", ", postfix =
          "}")
    }

    fun copy(sessionType: SessionType = this.sessionType, unknownFields: ByteString = this.unknownFields):
        TalkbackSessionStatus = TalkbackSessionStatus(sessionType, unknownFields)

    class Builder : Message.Builder<TalkbackSessionStatus, Builder>() {
      @JvmField
      var sessionType: SessionType = SessionType.NONE

      fun sessionType(sessionType: SessionType): Builder {
        this.sessionType = sessionType
        return this
      }

      public override fun build(): TalkbackSessionStatus = TalkbackSessionStatus(sessionType,
          buildUnknownFields())
    }

    /**
     * Wire numbers are 0 to 2, and NONE (0) is the proto3 default.
     */
    enum class SessionType(
      override val value: Int
    ) : WireEnum {
      NONE(0),

      HEADPHONES(1),

      SPEAKER(2);

      companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<SessionType> = object : EnumAdapter<SessionType>(
          SessionType::class,
          Syntax.PROTO_3,
          NONE
        ) {
          override fun fromValue(value: Int): SessionType? = SessionType.fromValue(value)
        }

        @JvmStatic
        fun fromValue(value: Int): SessionType? = when (value) {
          0 -> NONE
          1 -> HEADPHONES
          2 -> SPEAKER
          else -> null
        }
      }
    }

    companion object {
      private const val serialVersionUID: Long = 0L

      @JvmField
      val ADAPTER: ProtoAdapter<TalkbackSessionStatus> = object :
          ProtoAdapter<TalkbackSessionStatus>(
        FieldEncoding.LENGTH_DELIMITED, 
        TalkbackSessionStatus::class, 
        "type.googleapis.com/com.stripe.proto.api.ipc.AccessibilityUpdate.TalkbackSessionStatus", 
        Syntax.PROTO_3, 
        null, 
        "proto/modules/source-internal/src/main/proto/com/stripe/terminal/proto/api/ipc/ipc_service.proto"
      ) {
        override fun encodedSize(value: TalkbackSessionStatus): Int {
          var size = value.unknownFields.size
          // With HEADPHONES this adds 1 key byte and 1 varint byte, making 2 plus the unknown
          // bytes. With NONE it adds nothing.
          if (value.sessionType != SessionType.NONE) size += SessionType.ADAPTER.encodedSizeWithTag(1, value.sessionType)
          return size
        }

        override fun encode(writer: ProtoWriter, value: TalkbackSessionStatus) {
          if (value.sessionType != SessionType.NONE) SessionType.ADAPTER.encodeWithTag(writer, 1,
              value.sessionType)
          writer.writeBytes(value.unknownFields)
        }

        // The reverse writer fills its buffer back to front, so the unknown bytes are written
        // first here. The result matches the forward encode: field 1 followed by the unknown
        // bytes.
        override fun encode(writer: ReverseProtoWriter, value: TalkbackSessionStatus) {
          writer.writeBytes(value.unknownFields)
          if (value.sessionType != SessionType.NONE) SessionType.ADAPTER.encodeWithTag(writer, 1,
              value.sessionType)
        }

        override fun decode(reader: ProtoReader): TalkbackSessionStatus {
          var sessionType: SessionType = SessionType.NONE
          // forEachTag visits every tag and returns the bytes collected by readUnknownField and
          // addUnknownField as the new unknownFields.
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> try {
                sessionType = SessionType.ADAPTER.decode(reader)
              } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                // An unrecognised enum number such as 5 is kept as an unknown varint under tag 1,
                // so re-encoding preserves it. Meanwhile sessionType keeps its prior value, which
                // is NONE if no valid value came first.
                reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
              }
              else -> reader.readUnknownField(tag)
            }
          }
          return TalkbackSessionStatus(sessionType, unknownFields)
        }

        // Only unknownFields are dropped, and sessionType is kept as is.
        override fun redact(value: TalkbackSessionStatus): TalkbackSessionStatus = value.copy(
          unknownFields = ByteString.EMPTY
        )
      }
    }
  }

  companion object {
    private const val serialVersionUID: Long = 0L

    @JvmField
    val ADAPTER: ProtoAdapter<AccessibilityUpdate> = object : ProtoAdapter<AccessibilityUpdate>(
      FieldEncoding.LENGTH_DELIMITED, 
      AccessibilityUpdate::class, 
      "type.googleapis.com/com.stripe.proto.api.ipc.AccessibilityUpdate", 
      Syntax.PROTO_3, 
      null, 
      "proto/modules/source-internal/src/main/proto/com/stripe/terminal/proto/api/ipc/ipc_service.proto"
    ) {
      override fun encodedSize(value: AccessibilityUpdate): Int {
        var size = value.unknownFields.size
        // Wire's encodedSizeWithTag returns 0 for a null value. A set status with NONE costs 1 key
        // byte plus 1 length byte, which is 2. With HEADPHONES it is 1 + 1 + 2 = 4.
        size += TalkbackSessionStatus.ADAPTER.encodedSizeWithTag(1, value.talkbackSessionStatus)
        return size
      }

      override fun encode(writer: ProtoWriter, value: AccessibilityUpdate) {
        TalkbackSessionStatus.ADAPTER.encodeWithTag(writer, 1, value.talkbackSessionStatus)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse order makes the final bytes come out as field 1, then the unknown bytes, the
      // same as the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: AccessibilityUpdate) {
        writer.writeBytes(value.unknownFields)
        TalkbackSessionStatus.ADAPTER.encodeWithTag(writer, 1, value.talkbackSessionStatus)
      }

      override fun decode(reader: ProtoReader): AccessibilityUpdate {
        var talkbackSessionStatus: TalkbackSessionStatus? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 appears more than once, the last decoded status replaces earlier ones
            // rather than being merged with them.
            1 -> talkbackSessionStatus = TalkbackSessionStatus.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return AccessibilityUpdate(talkbackSessionStatus, unknownFields)
      }

      // Redaction recurses into the nested status, so its unknown bytes are cleared as well.
      override fun redact(value: AccessibilityUpdate): AccessibilityUpdate = value.copy(
        talkbackSessionStatus = value.talkbackSessionStatus?.let(TalkbackSessionStatus.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
