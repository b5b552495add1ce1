/*
 * Defines a protobuf message with two string fields, version and absoluteFilePath, each defaulting
 * to the empty string. Instances are immutable, and Builder or copy make changed instances. The
 * companion ADAPTER handles encoding, decoding, sizing and redaction. Empty strings are never
 * written and absent fields decode to empty strings, so a reader sees empty and missing as the
 * same. Unrecognised tags are kept in unknownFields and written back unchanged.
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
import com.squareup.wire.internal.sanitize
import okio.ByteString

class ApplySettingsRequest(
  @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      schemaIndex = 0
  )
  val version: String = "",
  @field:WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      schemaIndex = 1
  )
  val absoluteFilePath: String = "",
  unknownFields: ByteString = ByteString.EMPTY
) : Message<ApplySettingsRequest, ApplySettingsRequest.Builder>(ADAPTER, unknownFields) {
  /**
   * Carries the unknown bytes into the builder so that build() after edits does not lose them.
   */
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.version = version
    builder.absoluteFilePath = absoluteFilePath
    builder.addUnknownFields(unknownFields)
    return builder
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ApplySettingsRequest) return false
    // Unknown bytes count toward equality, so messages with equal strings but different unknown
    // fields differ.
    if (unknownFields != other.unknownFields) return false
    if (version != other.version) return false
    if (absoluteFilePath != other.absoluteFilePath) return false
    return true
  }

  override fun hashCode(): Int {
    // The hash is cached in super.hashCode, with 0 meaning not computed, so a hash that works out
    // to 0 is recomputed on each call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + version.hashCode()
      result = result * 37 + absoluteFilePath.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Both fields are always printed, even when empty, and each goes through Wire's sanitize
    // helper.
    result += """version=${sanitize(version)}"""
    result += """absoluteFilePath=${sanitize(absoluteFilePath)}"""
    return result.joinToString(prefix = "ApplySettingsRequest{", separator = ", ", postfix = "}")
  }

  fun copy(
    version: String = this.version,
    absoluteFilePath: String = this.absoluteFilePath,
    unknownFields: ByteString = this.unknownFields
  ): ApplySettingsRequest = ApplySettingsRequest(version, absoluteFilePath, unknownFields)

  class Builder : Message.Builder<ApplySettingsRequest, Builder>() {
    @JvmField
    var version: String = ""

    @JvmField
    var absoluteFilePath: String = ""

    fun version(version: String): Builder {
      this.version = version
      return this
    }

    fun absoluteFilePath(absoluteFilePath: String): Builder {
      this.absoluteFilePath = absoluteFilePath
      return this
    }

    // Attaches the unknown bytes gathered through addUnknownFields, such as those copied by
    // newBuilder.
    public override fun build(): ApplySettingsRequest = ApplySettingsRequest(version,
        absoluteFilePath, buildUnknownFields())
  }

  companion object {
    private const val serialVersionUID: Long = 0L

    @JvmField
    val ADAPTER: ProtoAdapter<ApplySettingsRequest> = object : ProtoAdapter<ApplySettingsRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      ApplySettingsRequest::class, 
      "type.googleapis.com/com.stripe.proto.api.ipc.ApplySettingsRequest", 
      Syntax.PROTO_3, 
      null, 
      "proto/modules/source-internal/src/main/proto/com/stripe/terminal/proto/api/ipc/ipc_service.proto"
    ) {
      override fun encodedSize(value: ApplySettingsRequest): Int {
        var size = value.unknownFields.size
        // For example, version "1.2" adds 1 key byte, 1 length byte and 3 data bytes, making 5. An
        // empty string adds 0.
        if (value.version != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.version)
        if (value.absoluteFilePath != "") size +=
            ProtoAdapter.STRING.encodedSizeWithTag(2, value.absoluteFilePath)
        return size
      }

      override fun encode(writer: ProtoWriter, value: ApplySettingsRequest) {
        if (value.version != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.version)
        if (value.absoluteFilePath != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
            value.absoluteFilePath)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills back to front, so writing unknown bytes, then field 2, then field
      // 1 yields tag 1, tag 2, unknown bytes, matching the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: ApplySettingsRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.absoluteFilePath != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
            value.absoluteFilePath)
        if (value.version != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.version)
      }

      override fun decode(reader: ProtoReader): ApplySettingsRequest {
        var version: String = ""
        var absoluteFilePath: String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If a tag repeats, the last value read wins.
            1 -> version = ProtoAdapter.STRING.decode(reader)
            2 -> absoluteFilePath = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ApplySettingsRequest(version, absoluteFilePath, unknownFields)
      }

      // Only unknownFields are cleared; version and absoluteFilePath are kept in full.
      override fun redact(value: ApplySettingsRequest): ApplySettingsRequest = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
