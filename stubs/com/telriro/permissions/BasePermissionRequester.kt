// Stand-in for the premium/ads SDK's permission requester base: `d()` asks for the permissions.
package com.telriro.permissions

abstract class BasePermissionRequester {
    abstract fun d()
}
