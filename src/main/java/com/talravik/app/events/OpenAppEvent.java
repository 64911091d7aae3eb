/*
 * Marker message with no fields; its class alone is its content.
 */
package com.talravik.app.events;

public class OpenAppEvent {
}
