/*
 * Represents a proto3 message holding two independent booleans: success, and value_, which is
 * named value in the schema. The ADAPTER writes each flag only when it is true and reads them back
 * by tag, keeping unrecognized tags as unknownFields. A Builder, filled through newBuilder or its
 * chained setters, and copy produce changed instances because the fields are read-only. Equality,
 * hashing and toString cover both flags, and redaction keeps both flags while dropping the unknown
 * bytes.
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

class GetBooleanResponse(
  @WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0,
  )
  val success: Boolean = false,
  @WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    declaredName = "value",
    schemaIndex = 1,
  )
  val value_: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<GetBooleanResponse, GetBooleanResponse.Builder>(ADAPTER, unknownFields) {
  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.success = success
    builder.value_ = value_
    builder.addUnknownFields(unknownFields)
    return builder
  }

  fun copy(
    success: Boolean = this.success,
    value_: Boolean = this.value_,
    unknownFields: ByteString = this.unknownFields,
  ): GetBooleanResponse = GetBooleanResponse(success, value_, unknownFields)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GetBooleanResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (success != other.success) return false
    if (value_ != other.value_) return false
    return true
  }

  /**
   * The two flags are folded into the cached hash in a fixed order. With both true the result is
   * (u * 37 + 1231) * 37 + 1231, where u is the hash of unknownFields. A computed zero is not
   * cached and is recomputed on the next call.
   */
  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + success.hashCode()
      result = result * 37 + value_.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += "success=$success"
    result += "value_=$value_"
    return result.joinToString(prefix = "GetBooleanResponse{", separator = ", ", postfix = "}")
  }

  class Builder : Message.Builder<GetBooleanResponse, Builder>() {
    var success: Boolean = false

    var value_: Boolean = false

    fun success(success: Boolean): Builder {
      this.success = success
      return this
    }

    /**
     * Returns the builder itself so calls can be chained, for example
     * Builder().success(true).value_(true).build().
     */
    fun value_(value_: Boolean): Builder {
      this.value_ = value_
      return this
    }

    override fun build(): GetBooleanResponse = GetBooleanResponse(success, value_, buildUnknownFields())
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<GetBooleanResponse> = object : ProtoAdapter<GetBooleanResponse>(
      FieldEncoding.LENGTH_DELIMITED,
      GetBooleanResponse::class,
      "type.googleapis.com/com.stripe.proto.api.ipc.GetBooleanResponse",
      Syntax.PROTO_3,
      null,
      "proto/modules/source-internal/src/main/proto/com/stripe/terminal/proto/api/ipc/ipc_service.proto"
    ) {
      override fun encodedSize(`value`: GetBooleanResponse): Int {
        var size = value.unknownFields.size
        // Each true flag adds 2 bytes: one for the key and one for the varint. Both true with no
        // unknown bytes gives 4. Both false gives 0, so an all-default response encodes to nothing
        // and decodes back to false, false.
        if (value.success != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.success)
        if (value.value_ != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.value_)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: GetBooleanResponse) {
        if (value.success != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.success)
        if (value.value_ != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.value_)
        writer.writeBytes(value.unknownFields)
      }

      // The fields are written in reverse order (unknown bytes, then tag 2, then tag 1) because
      // this writer prepends, so the final bytes read tag 1, tag 2, then unknown bytes, as the
      // forward encode writes them.
      override fun encode(writer: ReverseProtoWriter, `value`: GetBooleanResponse) {
        writer.writeBytes(value.unknownFields)
        if (value.value_ != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.value_)
        if (value.success != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.success)
      }

      override fun decode(reader: ProtoReader): GetBooleanResponse {
        var success: Boolean = false
        var value_: Boolean = false
        // A flag whose tag is absent keeps its false default, so a false value_ on the wire cannot
        // be told apart from a missing one. A repeated tag keeps the last value read.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> success = ProtoAdapter.BOOL.decode(reader)
            2 -> value_ = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return GetBooleanResponse(
          success = success,
          value_ = value_,
          unknownFields = unknownFields
        )
      }

      override fun redact(`value`: GetBooleanResponse): GetBooleanResponse = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
