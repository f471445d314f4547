/*
 * Entity marker with no fields; only its type carries meaning.
 */
package com.dorvatia.love.modul.user.event;

import com.dorvatia.love.modul.liveroom.entity.Entity;

public class CheckSpringActivitiesEvent implements Entity {
}
