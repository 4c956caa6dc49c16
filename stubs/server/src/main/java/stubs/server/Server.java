// Stand-in of the app's server: starts, on this machine, every host the app talks to.
// One HTTP port (default 8080) serves the JSON API /encjson_v2.do, the syncs /android_sync.do and
// /encBandjson.do, the notice pages /mnotice/list.do and /mnotice/view.do, the payment pages /pay/pay.do and /pay/list.do,
// and the band WebSocket /json.do; TCP 8993 the sync of DataSyncClient (JSON frames ended by "/s");
// TCP 30123 the food recognizer (Recognizer); SMTP 2525 a GreenMail mail server whose mails
// receivedMails() returns. All listen on 127.0.0.1; the app reaches them with
// -Drenlelio.server=127.0.0.1:<HTTP port> (com.renlelio.android.component.ServerHost). HTTP bodies
// and WebSocket frames are Base64(AES/CBC/PKCS5) with the app's key; TCP 8993 is plain JSON.
// Everything is kept in memory.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrameAggregator;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolConfig;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jakarta.mail.internet.MimeMessage;

public final class Server {
    public static final int DEFAULT_HTTP_PORT = 8080, SYNC_PORT = 8993, RECOGNIZER_PORT = 30123, SMTP_PORT = 2525;
    /** The client's key string (HttpClient.key): its first 16 bytes are the AES key and the IV. */
    static final byte[] KEY = "YOUR_AES_KEY_16C".substring(0, 16).getBytes(StandardCharsets.UTF_8);
    /** Every port listens on the loopback address only. */
    static final String HOST = "127.0.0.1";
    private static final int MAX = 64 << 20;

    public final int port;
    public final JsonApi api = new JsonApi(this);
    public final Sync sync = new Sync();
    public final Recognizer recognizer = new Recognizer();
    private final GreenMail mMail = new GreenMail(new ServerSetup(SMTP_PORT, HOST, ServerSetup.PROTOCOL_SMTP))
            .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
    private final EventLoopGroup mBoss = new NioEventLoopGroup(1), mWorkers = new NioEventLoopGroup();
    private Channel mHttp, mTcp;

    private Server(int port) {
        this.port = port;
    }

    /** Starts every port; stop() closes them. */
    public static Server start(int httpPort) throws Exception {
        Server s = new Server(httpPort);
        try {
            s.mMail.start();
            s.recognizer.start(RECOGNIZER_PORT);
            s.mHttp = new ServerBootstrap().group(s.mBoss, s.mWorkers).channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(MAX),
                                    new WebSocketServerProtocolHandler(WebSocketServerProtocolConfig.newBuilder()
                                            .websocketPath("/json.do").checkStartsWith(true).maxFramePayloadLength(MAX).build()),
                                    new WebSocketFrameAggregator(MAX), s.new Http(), s.new Ws());
                        }
                    }).bind(HOST, httpPort).sync().channel();
            s.mTcp = new ServerBootstrap().group(s.mBoss, s.mWorkers).channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            ch.pipeline().addLast(new DelimiterBasedFrameDecoder(MAX, Unpooled.copiedBuffer("/s", StandardCharsets.UTF_8)),
                                    new StringDecoder(StandardCharsets.UTF_8), new StringEncoder(StandardCharsets.UTF_8), s.new Tcp());
                        }
                    }).bind(HOST, SYNC_PORT).sync().channel();
        } catch (Exception e) {
            s.stop();
            throw e;
        }
        return s;
    }

    public void stop() {
        if (mHttp != null) mHttp.close().syncUninterruptibly();
        if (mTcp != null) mTcp.close().syncUninterruptibly();
        mBoss.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
        mWorkers.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
        recognizer.stop();
        mMail.stop();
    }

    /** The mails the SMTP port has received, oldest first. */
    public MimeMessage[] receivedMails() {
        return mMail.getReceivedMessages();
    }

    /** Sends a mail through the stand-in's own SMTP port. */
    void mail(String to, String subject, String body) {
        GreenMailUtil.sendTextEmail(to, "noreply@renlelio.server", subject, body,
                new ServerSetup(SMTP_PORT, HOST, ServerSetup.PROTOCOL_SMTP));
    }

    public static void main(String[] args) throws Exception {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_HTTP_PORT);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("server stand-in: HTTP+WebSocket " + s.port + " (/encjson_v2.do /android_sync.do /encBandjson.do"
                + " /mnotice/list.do /mnotice/view.do /pay/pay.do /pay/list.do ws:/json.do), TCP sync " + SYNC_PORT
                + ", recognizer " + RECOGNIZER_PORT + ", SMTP " + SMTP_PORT);
        System.out.println("app setting: -D" + "renlelio.server=127.0.0.1:" + s.port);
        Thread.currentThread().join();
    }

    // ---- HTTP: the JSON API, the syncs and the pages ----
    private final class Http extends SimpleChannelInboundHandler<FullHttpRequest> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest req) {
            QueryStringDecoder uri = new QueryStringDecoder(req.uri());
            Map<String, List<String>> form = new HashMap<>(uri.parameters());
            form.putAll(new QueryStringDecoder(req.content().toString(StandardCharsets.UTF_8), false).parameters());
            HttpResponseStatus status = HttpResponseStatus.OK;
            String type = "text/plain; charset=UTF-8", body;
            try {
                switch (uri.path()) {
                    case "/encjson_v2.do":
                        body = escape(encrypt(api.answer(decrypt(form))));
                        break;
                    case "/android_sync.do":
                        body = encrypt(sync.scale(decrypt(form)));
                        break;
                    case "/encBandjson.do":
                        body = encrypt(sync.bandHttp(decrypt(form)));
                        break;
                    default:
                        body = api.page(uri.path(), form);
                        type = "text/html; charset=UTF-8";
                        if (body == null) {
                            status = HttpResponseStatus.NOT_FOUND;
                            body = "not found: " + uri.path();
                        }
                }
            } catch (Exception e) {
                status = HttpResponseStatus.BAD_REQUEST;
                body = String.valueOf(e);
            }
            log(req.method() + " " + uri.path() + " -> " + status.code());
            FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status,
                    Unpooled.copiedBuffer(body, StandardCharsets.UTF_8));
            res.headers().set(HttpHeaderNames.CONTENT_TYPE, type);
            HttpUtil.setContentLength(res, res.content().readableBytes());
            if (HttpUtil.isKeepAlive(req)) {
                res.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
                ctx.writeAndFlush(res);
            } else {
                ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
            }
        }

        private JsonObject decrypt(Map<String, List<String>> form) throws Exception {
            List<String> json = form.get("json");
            if (json == null) throw new IllegalArgumentException("no json field");
            return JsonParser.parseString(aes(Cipher.DECRYPT_MODE, json.get(0).replace(' ', '+'))).getAsJsonObject();
        }
    }

    // ---- WebSocket /json.do: the band upload of BandSyncSocketAdapter ----
    private final class Ws extends SimpleChannelInboundHandler<TextWebSocketFrame> {
        private final Map<String, Integer> mPages = new HashMap<>();

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            if (evt instanceof WebSocketServerProtocolHandler.HandshakeComplete) {
                ctx.writeAndFlush(new TextWebSocketFrame("Connection Established"));
            }
            super.userEventTriggered(ctx, evt);
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, TextWebSocketFrame frame) throws Exception {
            JsonObject req = JsonParser.parseString(aes(Cipher.DECRYPT_MODE, frame.text())).getAsJsonObject();
            JsonObject res = sync.band(req, mPages);
            log("ws " + req.get("op") + " " + req.get("phase") + " -> " + (res == null ? "-" : res.get("phase")));
            if (res != null) ctx.writeAndFlush(new TextWebSocketFrame(encrypt(res)));
        }
    }

    // ---- TCP 8993: DataSyncClient ----
    private final class Tcp extends SimpleChannelInboundHandler<String> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String message) {
            JsonObject req = JsonParser.parseString(message).getAsJsonObject();
            JsonObject res = str(req, "op", "").startsWith("sync_scale") ? sync.scale(req) : sync.band(req, null);
            log("tcp " + req.get("op") + " " + req.get("phase") + " -> " + (res == null ? "-" : res.get("phase")));
            if (res != null) ctx.writeAndFlush(res + "/s");
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            log("tcp error " + cause);
            ctx.close();
        }
    }

    // ---- helpers ----
    static String encrypt(JsonObject json) throws Exception {
        return aes(Cipher.ENCRYPT_MODE, json.toString());
    }

    static String aes(int mode, String text) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(KEY));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /** Non-ASCII as \\uXXXX, which the client's Unicode.decode undoes. */
    static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) b.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        return b.toString();
    }

    static void log(String line) {
        System.out.println("[server] " + line);
    }

    static String str(JsonObject o, String name, String fallback) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? fallback : e.getAsString();
    }

    static int i(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static JsonArray arr(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    /** The request's email without the '#' the app adds to online accounts. */
    static String email(JsonObject o) {
        String email = str(o, "email", "");
        return email.endsWith("#") ? email.substring(0, email.length() - 1) : email;
    }
}
