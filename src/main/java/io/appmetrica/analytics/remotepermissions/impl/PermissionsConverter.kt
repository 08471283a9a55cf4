/*
 * Converts the permission name set between its model form and a protobuf message that stores each
 * name as UTF-8 bytes. fromModel and toModel only delegate to toProto and fromProto.
 */
package io.appmetrica.analytics.remotepermissions.impl

import io.appmetrica.analytics.coreapi.internal.data.ProtobufConverter

class PermissionsConverter : ProtobufConverter<PermissionsModel, PermissionsProto> {

    fun fromProto(proto: PermissionsProto): PermissionsModel {
        // A null array gives an empty set, and names that decode equal collapse into one entry.
        return PermissionsModel(proto.permissions?.map { String(it) }?.toSet() ?: emptySet())
    }

    fun toProto(model: PermissionsModel): PermissionsProto {
        return PermissionsProto().apply {
            permissions = model.permissions.map { it.toByteArray() }.toTypedArray()
        }
    }

    override fun fromModel(value: PermissionsModel): PermissionsProto {
        return toProto(value)
    }

    override fun toModel(value: PermissionsProto): PermissionsModel {
        return fromProto(value)
    }
}
