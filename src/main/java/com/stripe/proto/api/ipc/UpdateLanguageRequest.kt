/*
 * Holds a proto3 request carrying a language string and an optional country code, and converts it
 * to and from protobuf bytes. Instances are immutable: the Builder gathers values and build()
 * creates a message, while newBuilder() and copy() start from an existing one. The companion
 * ADAPTER does all sizing, encoding and decoding. Tags it does not recognize are kept in
 * unknownFields and written back out, so they survive a decode and re-encode.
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

/**
 * An empty language is the proto3 default and is never written, so after decoding it cannot be
 * told apart from an absent field. countryCode is nullable, so null means absent and an empty
 * string is still a value that gets sent.
 */
class UpdateLanguageRequest(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0,
  )
  val language: String = "",
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    schemaIndex = 1,
  )
  val countryCode: String? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<UpdateLanguageRequest, UpdateLanguageRequest.Builder>(ADAPTER, unknownFields) {
  /**
   * The builder also receives the unknown fields, so build() on it reproduces them.
   */
  override fun newBuilder(): Builder = Builder().also {
    it.language = language
    it.countryCode = countryCode
    it.addUnknownFields(unknownFields)
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is UpdateLanguageRequest) return false
    // Unknown fields take part in equality, so two requests with the same language and country but
    // different unrecognized tags are unequal.
    if (unknownFields != other.unknownFields) return false
    return language == other.language &&
        countryCode == other.countryCode
  }

  override fun hashCode(): Int {
    // The cached value 0 means "not computed yet", so a message whose hash really works out to 0
    // recomputes it on every call.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + language.hashCode()
      result = result * 37 + (countryCode?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """language=${sanitize(language)}"""
    // countryCode is left out of the text when null, while language is always printed, even when
    // empty.
    if (countryCode != null) result += """countryCode=${sanitize(countryCode)}"""
    return result.joinToString(prefix = "UpdateLanguageRequest{", separator = ", ", postfix = "}")
  }

  fun copy(
    language: String = this.language,
    countryCode: String? = this.countryCode,
    unknownFields: ByteString = this.unknownFields,
  ): UpdateLanguageRequest = UpdateLanguageRequest(language, countryCode, unknownFields)

  class Builder : Message.Builder<UpdateLanguageRequest, Builder>() {
    @JvmField
    var language: String = ""

    @JvmField
    var countryCode: String? = null

    fun language(language: String): Builder {
      this.language = language
      return this
    }

    fun countryCode(countryCode: String?): Builder {
      this.countryCode = countryCode
      return this
    }

    override fun build(): UpdateLanguageRequest = UpdateLanguageRequest(
      language = language,
      countryCode = countryCode,
      unknownFields = buildUnknownFields()
    )
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<UpdateLanguageRequest> = object : ProtoAdapter<UpdateLanguageRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      UpdateLanguageRequest::class, 
      "type.googleapis.com/com.stripe.proto.api.ipc.UpdateLanguageRequest", 
      Syntax.PROTO_3, 
      null, 
      "proto/modules/source-internal/src/main/proto/com/stripe/terminal/proto/api/ipc/ipc_service.proto"
    ) {
      // The size must match exactly what encode writes, so language is skipped under the same
      // empty-string test.
      override fun encodedSize(value: UpdateLanguageRequest): Int {
        var size = value.unknownFields.size
        if (value.language != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.language)
        // There is no null check here because Wire's tagged helpers count and write nothing for a
        // null value.
        size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.countryCode)
        return size
      }

      override fun encode(writer: ProtoWriter, value: UpdateLanguageRequest) {
        if (value.language != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.language)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.countryCode)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so fields are written in the opposite
      // order. The final bytes come out as tag 1, tag 2, then unknown fields, the same as the
      // forward encoder.
      override fun encode(writer: ReverseProtoWriter, value: UpdateLanguageRequest) {
        writer.writeBytes(value.unknownFields)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.countryCode)
        if (value.language != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.language)
      }

      override fun decode(reader: ProtoReader): UpdateLanguageRequest {
        var language: String = ""
        var countryCode: String? = null
        // forEachTag visits every tag and returns the bytes gathered by readUnknownField. If a tag
        // repeats, the later value overwrites the earlier one.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> language = ProtoAdapter.STRING.decode(reader)
            2 -> countryCode = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return UpdateLanguageRequest(
          language = language,
          countryCode = countryCode,
          unknownFields = unknownFields
        )
      }

      // Only the unknown fields are cleared. language and countryCode are kept because neither
      // field is marked as redacted.
      override fun redact(value: UpdateLanguageRequest): UpdateLanguageRequest = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
