package com.landaria.echatsdk.connect.provider;

import com.landaria.echatsdk.connect.model.Model;

import org.cometd.client.transport.ClientTransport;
import org.cometd.client.transport.LongPollingTransport;
import org.cometd.common.JettyJSONContextClient;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.util.ajax.JSON;
import org.eclipse.jetty.util.ssl.SslContextFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Transport providers by mode (see ConnectManager's *_MODE constants). The CometD client that is
 * served offers HTTP long polling over Jetty's HttpClient, so every mode gets that transport.
 */
public class TransportFactory {

  /**
   * One started HttpClient serves all transports; each BayeuxClient gets its own transport.
   */
  private static HttpClient httpClient;

  public static ITransportProvider getProvider(int mode) {
    return new ITransportProvider() {
      @Override
      public ClientTransport getTransport() {
        Map<String, Object> options = new HashMap<>();
        options.put(ClientTransport.JSON_CONTEXT_OPTION, createJsonContext());
        return new LongPollingTransport(options, getHttpClient());
      }
    };
  }

  /**
   * Messages are published with model objects as their data (HandshakeMessage, SendMessage and
   * its subclasses); they are written as the JSON their toJSONString() gives.
   */
  private static JettyJSONContextClient createJsonContext() {
    JettyJSONContextClient jsonContext = new JettyJSONContextClient();
    jsonContext.getJSON().addConvertor(Model.class, new JSON.Convertor() {
      @Override
      public void toJSON(Object obj, JSON.Output out) {
        Map<?, ?> fields = (Map<?, ?>) JSON.parse(((Model) obj).toJSONString());
        for (Map.Entry<?, ?> field : fields.entrySet()) {
          out.add(String.valueOf(field.getKey()), field.getValue());
        }
      }

      @Override
      public Object fromJSON(Map object) {
        return object;
      }
    });
    return jsonContext;
  }

  private static synchronized HttpClient getHttpClient() {
    if (httpClient == null) {
      HttpClient client = new HttpClient(new SslContextFactory());
      try {
        client.start();
      } catch (Exception e) {
        throw new IllegalStateException("http client not started", e);
      }
      httpClient = client;
    }
    return httpClient;
  }
}
