// Stand-in for OneConfig's event type.
package org.melmevik.oneconfig.api.event.v1.events

interface Event
