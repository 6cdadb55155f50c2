/*
 * Stand-in for the CommonsWare CWAC thumbnail library (com.commonsware.cwac.thumbnail), which is not
 * served by Maven Central: the bus carrying ThumbnailMessages, addressed by their key.
 */
package com.commonsware.cwac.thumbnail;

import com.commonsware.cwac.bus.AbstractBus;

public class ThumbnailBus extends AbstractBus<ThumbnailMessage> {

	public ThumbnailMessage createMessage(String key) {
		return new ThumbnailMessage(key);
	}

	@Override
	protected String getKey(ThumbnailMessage message) {
		return message.getKey();
	}
}
