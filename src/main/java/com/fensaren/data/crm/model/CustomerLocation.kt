/*
 * Holds one customer's contact details and address as a Java-serializable record. Every field is
 * nullable, and each text field defaults to an empty string rather than null.
 */
package com.fensaren.data.crm.model

import java.io.Serializable

/**
 * Only name and mobile are fixed at construction; the other fields stay mutable. A non-null
 * coordinate is serialized with the rest, so its type must also be Serializable.
 */
data class CustomerLocation(
    val name: String? = "",
    val mobile: String? = "",
    var coordinate: CustomerCoordinate? = null,
    var street:String? = "",
    var city:String? = "",
    var state:String? = "",
    var post_code:String? = "",
    var postcode:String? = "",
    var map_location:String? = "",
    var detail:String? = "",
    var district:String? = "",
    var site:String? = "",
    var notes:String? = "",
    var country:String?="",
    var apt_no:String?="",
    var building: String? = "",
    var building_name: String? = "",
    var company: String? = "",
    var floor: String? = "",
    var door_no: String? = ""
):Serializable
