package com.solverio.spbj.home;

import static com.solverio.spbj.TestSupport.waitUntil;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.solverio.spbj.activity.MainActivity;
import com.solverio.spbj.bean.response.UserVo;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Pages of the main screen, users, and a tiny JSON server for odd answers. */
final class HomeTestSupport {
    /** Nothing listens here: every request fails. */
    static final String DEAD_URL = "http://127.0.0.1:1/";

    /** The page of the given class in the main pager, once its view is there. */
    static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        waitUntil(() -> find(activity, type) != null && find(activity, type).getView() != null);
        return find(activity, type);
    }

    private static <T extends Fragment> T find(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    static UserVo user(int vip) {
        return new Gson().fromJson("{\"id\":7,\"vip\":" + vip + ",\"vipExpireDate\":\"2099-01-01\"}", UserVo.class);
    }

    /** Answers each path ending in a key of bodies with its JSON; others with 404. */
    static HttpServer jsonServer(Map<String, String> bodies) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = null;
            for (Map.Entry<String, String> entry : bodies.entrySet()) {
                if (exchange.getRequestURI().getPath().endsWith(entry.getKey())) {
                    body = entry.getValue();
                }
            }
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private HomeTestSupport() {
    }
}
