/*
 * Base for CometD data-stream handlers. It unwraps an incoming Bayeux message into its data map
 * for the map-based onMessage, and gives empty defaults for the send hooks. It also offers
 * null-tolerant field lookups and loose number and text conversions that subclasses apply to
 * message fields.
 */
package com.landaria.echatsdk.sdk.pro;

import com.landaria.echatsdk.connect.ConnectManager;
import com.landaria.echatsdk.connect.IDataStream;
import com.blankj.utilcode.util.ObjectUtils;
import com.landaria.echatsdk.data.DataStreamFactory;

import java.util.Map;

import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSession;
import org.cometd.bayeux.client.ClientSessionChannel;

public abstract class BaseDataStream implements IDataStream {

    public final DataStreamFactory dataStreamFactory = new DataStreamFactory();

    public void sendStatusCallback(final String mId, final Long cId, final Message.Mutable mutable) {
    }

    public void sendFailed(Object value) {

    }

    public void send(ClientSession session, String data, Message.Mutable mutable) {

    }

    public ConnectManager getConnectManager() {
        return ConnectManager.getInstance();
    }

    public void onMessage(ClientSessionChannel channel, Message message) {

        // A message with no data, or with data that is not a map, is dropped here and never
        // reaches the map overload.
        if (message.getData() != null) {

            if (message.getDataAsMap() != null) {

                onMessage(channel, message.getDataAsMap());
            }
        }
    }

    public String getIdentityKey() {

        return null;
    }

    public Object getMessageValue(Message message, String key) {

        ObjectUtils.requireNonNull(message);

        // Null comes back both when the key is absent and when it maps to null, so callers cannot
        // tell those cases apart.
        if (message.getDataAsMap() != null && message.getDataAsMap().containsKey(key)) {

            return message.getDataAsMap().get(key);
        }

        return null;
    }

    public Object getMapValue(Map map, String key) {

        ObjectUtils.requireNonNull(map);

        if (map.containsKey(key)) {

            return map.get(key);
        }

        return null;
    }

    /**
     * A Long is returned as is; anything else is parsed from its text form, with null or
     * unparsable text giving 0. For example, Integer 5 becomes 5L, but Double 3.0 gives "3.0",
     * which fails to parse and yields 0.
     */
    public Long toLong(Object value) {

        if(value == null) {

            return 0L;
        }

        if(value instanceof Long) {

            return (Long) value;
        }

        try {

            return Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException ignore) {

            return 0L;
        }
    }

    /**
     * Null becomes the text "null" and so 0, and a Long outside int range such as 3000000000 also
     * falls back to 0.
     */
    public int toInt(Object object) {

        if(object instanceof Integer) {

            return (int) object;
        }

        try {

            return Integer.parseInt(String.valueOf(object));
        } catch (NumberFormatException e) {

            return 0;
        }
    }

    public String toText(Object object) {

        if(object instanceof String) {

            return (String) object;
        }

        try {
            return String.valueOf(object);
        } catch (Exception e) {

            return "";
        }
    }

    public DataStreamFactory getDataStreamFactory() {
        return dataStreamFactory;
    }
}
