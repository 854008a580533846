/*
 * Starts the application once for every test, against a local Redis on port 6379. Databases 13 to
 * 15 hold the original data, the K-lines and the trade details, and named pipes stand in for the
 * replay files. Two WebSocket clients watch 600001 and 000002. Setup seeds the stock list,
 * connects both clients, waits until the server holds both statuses and only then writes the
 * replay lines. Each test then polls with await until the background threads' results show up in
 * Redis, in DataProcessTask's maps or in a client's queue, and checks them. The tests share this
 * state, so each one reads the keys of its own stock codes.
 */
package com.dranolor.smas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.dranolor.smas.config.WebInitializer;
import com.dranolor.smas.dataprocess.DataProcessTask;
import com.dranolor.smas.utils.GenerateKeyFactory;
import com.dranolor.smas.websocket.WebSocket;

import java.io.IOException;
import java.math.BigDecimal;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.websocket.ClientEndpoint;
import javax.websocket.ContainerProvider;
import javax.websocket.OnMessage;
import javax.websocket.Session;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.stereotype.Controller;
import org.springframework.web.SpringServletContainerInitializer;
import org.springframework.web.context.support.WebApplicationContextUtils;

import redis.clients.jedis.Jedis;

/**
 * The whole application in an embedded Jetty, joined as the container joins it: Spring's
 * initializer runs WebInitializer, and the WebSocket endpoint is deployed as the annotation scan
 * deploys it. The replay files are named pipes, so that the clients are connected before a line
 * is replayed.
 */
public class SmasApplicationTest {

    // Local time is then past noon and before the evening, whenever the tests run.
    static {
        int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // The offset is 12 minus the UTC hour, and the minutes are left alone, so local time
        // always falls in the 12 o'clock hour. At 20:15 UTC, for example, the zone is GMT-08:00
        // and local time is 12:15. Offsets run from +12 down to -11. A static block runs before
        // @BeforeClass, so the zone is set before the application reads it.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
    }

    /**
     * These are the three Redis databases the tests flush and read. The same numbers reach the
     * application through system properties, which are set before the server starts.
     */
    private static final int ORI = 13, KLINE = 14, TRADE_DTL = 15;
    private static final String DATA = "/root/apache-tomcat-8.5.24/data/";
    private static final Path LIVE = Paths.get(DATA + "order/600001.txt");
    /**
     * An ordinary empty file, not a pipe, so a reader of it reaches end of file at once.
     */
    private static final Path QUIET = Paths.get(DATA + "order/000002.txt");
    private static final Path SZL2_ORDER = Paths.get(DATA + "SZL2_ORDER_20140825_PM.txt");
    private static final Path SZL2_TRADE = Paths.get(DATA + "SZL2_TRADE_20140825_PM.txt");
    private static final String STOCK_INFO = "[{\"sc\":\"600001\",\"sn\":\"Pudong Bank\",\"qp\":\"pdyh\",\"py\":\"PDYH\"},"
            + "{\"sc\":\"000002\",\"sn\":\"Vanke A\",\"qp\":\"wkA\",\"py\":\"WKA\"}]";

    /**
     * A single connection shared by every helper. select changes the database for all later calls,
     * so each helper selects before it reads or writes.
     */
    private static final Jedis jedis = new Jedis("127.0.0.1", 6379);
    private static final List<FileChannel> pipes = new ArrayList<>();
    private static Server server;
    private static ServletContextHandler context;
    private static Client watcher = new Client();
    private static Client other = new Client();

    @ClientEndpoint
    public static class Client {
        final LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<>();

        @OnMessage
        public void onMessage(String message) {
            messages.add(message);
        }

        /**
         * Only text that starts with "{" is parsed. Array pushes such as SELL and BUY are skipped
         * here, so they are checked by exact text in messages instead.
         */
        List<JSONObject> objectsWith(String key) {
            return messages.stream().filter(m -> m.startsWith("{")).map(JSON::parseObject)
                    .filter(o -> o.containsKey(key)).collect(Collectors.toList());
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("redis.oriData.database", String.valueOf(ORI));
        System.setProperty("redis.kLine.database", String.valueOf(KLINE));
        System.setProperty("redis.tradeDtl.database", String.valueOf(TRADE_DTL));
        // Flushing first keeps lists left by an earlier run from breaking the exact counts that
        // the tests assert.
        for (int db : new int[] {ORI, KLINE, TRADE_DTL}) {
            jedis.select(db);
            jedis.flushDB();
        }
        jedis.select(ORI);
        jedis.set("stockInfo", STOCK_INFO);
        // This also creates DATA, the folder that holds the two SZL2 pipes.
        Files.createDirectories(LIVE.getParent());
        Files.write(QUIET, new byte[0]);
        for (Path pipe : Arrays.asList(LIVE, SZL2_ORDER, SZL2_TRADE)) {
            Files.deleteIfExists(pipe);
            // mkfifo fails on a path that already exists, hence the delete before it. A non-zero
            // exit status fails the whole setup.
            assertEquals(0, new ProcessBuilder("mkfifo", pipe.toString()).start().waitFor());
        }

        // Port 0 takes any free port. port() reads back the port the server actually got.
        server = new Server(0);
        context = new ServletContextHandler();
        context.addBean(new ServletContextHandler.Initializer(context, new SpringServletContainerInitializer(),
                Collections.singleton(WebInitializer.class)));
        WebSocketServerContainerInitializer.configure(context, (servletContext, container) -> container.addEndpoint(WebSocket.class));
        server.setHandler(context);
        // Starting the server runs the initializers, which also start the application's background
        // threads checked in the first test.
        server.start();

        connect(watcher, "{\"stockList\":[\"600001\"]}");
        connect(other, "{\"stockList\":[\"000002\"]}");
        // Without this wait, the replay could be pushed before the server has parsed the clients'
        // statuses. The watcher would then miss the first messages, and the exact counts would
        // fail.
        await(() -> WebSocket.webSocketMap.size() == 2 && WebSocket.webSocketMap.values().stream()
                .allMatch(socket -> socket.getUserStatus().getStockList() != null));

        // id, stock, price, volume, side, HHmmssSSS time in fields 3 to 6, 8 and 9
        feed(LIVE, "0\t0\t0\t1\t600001\t10.01\t1000\t0\tS\t91500000",
                "0\t0\t0\t2\t600001\t10.50\t500\t0\tB\t92000000",
                "0\t0\t0\t3\t600001\t9.99\t300\t0\tS\t93000000",
                "0\t0\t0\t4\t600001\t10.01\t800\t0\tB\t93001000",
                "0\t0\t0\t5\t600001\t11.00\t200\t0\tS\t93002000",
                "0\t0\t0\t6\t600001\t9.00\t100\t0\tB\t93003000");
        // Stock 000003 is watched by neither client, yet the SZL2 test expects both clients to
        // receive its arrays.
        feed(SZL2_ORDER, "0\t0\t0\t11\t000003\t10.00\t500\t0\tS\t93000000",
                "0\t0\t0\t12\t000003\t10.00\t500\t0\tB\t93000500");
        // bid, sid, stock, price, volume, then "0", "0" and the time in fields 4 to 11
        feed(SZL2_TRADE, "0\t0\t0\t0\t12\t11\t000003\t10.00\t500\t0\t0\t93000500");
    }

    @AfterClass
    public static void stop() throws Exception {
        // Closing the channels gives the application's readers end of file. Closing the order pipe
        // a second time, after the SZL2 test has closed it, does nothing, since closing a closed
        // FileChannel has no effect.
        for (FileChannel pipe : pipes) {
            pipe.close();
        }
        server.stop();
        for (Path file : Arrays.asList(LIVE, QUIET, SZL2_ORDER, SZL2_TRADE)) {
            Files.deleteIfExists(file);
        }
    }

    private static int port() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    private static void connect(Client client, String status) throws Exception {
        Session session = ContainerProvider.getWebSocketContainer()
                .connectToServer(client, URI.create("ws://localhost:" + port() + "/websocket"));
        // This first text message becomes the connection's UserStatus. With no sotckNo in it, that
        // field stays null.
        session.getBasicRemote().sendText(status);
    }

    /** Writes the lines into the pipe, held open for reading and writing until the tests end. */
    private static void feed(Path pipe, String... lines) throws IOException {
        // Opening the FIFO for both reading and writing keeps this open from blocking. While a
        // write end stays open, the application's reader waits for more lines instead of reaching
        // end of file, so closing the channel is what ends the file.
        FileChannel channel = FileChannel.open(pipe, StandardOpenOption.READ, StandardOpenOption.WRITE);
        pipes.add(channel);
        channel.write(ByteBuffer.wrap((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8)));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for up to 30 seconds. fail throws AssertionError, which ends the loop.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(50);
        }
    }

    private static JSONArray get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port() + path).openConnection();
        // The content type is compared in lower case, so "UTF-8" and "utf-8" both pass.
        assertEquals("application/json;charset=utf-8", connection.getContentType().toLowerCase());
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The "\A" delimiter makes the whole body one token. The result is the objList entry
            // of the response object, or null if that entry is missing.
            return JSON.parseObject(scanner.useDelimiter("\\A").next()).getJSONArray("objList");
        }
    }

    private static List<String> raw(int db, String type, String stockNo) {
        jedis.select(db);
        // The range 0 to -1 returns the whole list. The key comes from GenerateKeyFactory, built
        // from the type and the stock code.
        return jedis.lrange(GenerateKeyFactory.getInstance().generateKey(type, stockNo), 0, -1);
    }

    private static List<JSONObject> list(int db, String type, String stockNo) {
        return raw(db, type, stockNo).stream().map(JSON::parseObject).collect(Collectors.toList());
    }

    private static List<String> codes(JSONArray stocks) {
        return stocks.stream().map(stock -> ((JSONObject) stock).getString("sc")).collect(Collectors.toList());
    }

    @Test
    public void startsBothDispatchersAndTheBackgroundThreads() {
        assertNotNull(context.getServletContext().getServletRegistration("service"));
        assertNotNull(context.getServletContext().getServletRegistration("system"));
        List<String> threads = Thread.getAllStackTraces().keySet().stream().map(Thread::getName)
                .collect(Collectors.toList());
        assertTrue(threads.toString(), threads.containsAll(Arrays.asList("fetch-order-data", "order-data-process",
                "trade-data-process", "broadcast-buy-sell-detail")));
        // The controllers live in the /service dispatcher's context alone.
        assertTrue(WebApplicationContextUtils.getRequiredWebApplicationContext(context.getServletContext())
                .getBeansWithAnnotation(Controller.class).isEmpty());
    }

    @Test
    public void queryFiltersTheStockList() throws Exception {
        // Codes match anywhere in the text: "0002" sits inside 000002 at index 2, while "0" is in
        // both codes. Results keep the order of stockInfo. "Bank" matches inside the name in the
        // same way.
        assertEquals(Arrays.asList("600001"), codes(get("/service/stockinfo/query?param=600")));
        assertEquals(Arrays.asList("000002"), codes(get("/service/stockinfo/query?param=0002")));
        assertEquals(Arrays.asList("600001", "000002"), codes(get("/service/stockinfo/query?param=0")));
        assertEquals(Arrays.asList("600001", "000002"), codes(get("/service/stockinfo/query")));
        assertEquals(Arrays.asList("600001"), codes(get("/service/stockinfo/query?param=Bank")));
        assertEquals(Arrays.asList("600001"), codes(get("/service/stockinfo/query?param=pd")));
        assertEquals(Arrays.asList("000002"), codes(get("/service/stockinfo/query?param=WK")));
        // qp and py match from their start only
        assertEquals(Arrays.asList(), codes(get("/service/stockinfo/query?param=dyh")));
        jedis.select(ORI);
        jedis.del("stockInfo");
        try {
            // With stockInfo gone the result is an empty array, not an error. The finally block
            // restores it even if this assertion fails, so later tests still see the list.
            assertEquals(new JSONArray(), get("/service/stockinfo/query?param=6"));
        } finally {
            jedis.set("stockInfo", STOCK_INFO);
        }
    }

    @Test
    public void queryAllReturnsTheStockList() throws Exception {
        assertEquals(JSON.parseArray(STOCK_INFO), get("/service/stockinfo/queryall"));
    }

    @Test
    public void stockLineReturnsTheMinuteAndDayLines() throws Exception {
        // The code 300003 is fed by no replay, so these lists hold only what is pushed here.
        jedis.select(KLINE);
        jedis.rpush(GenerateKeyFactory.getInstance().generateKey("stock_minline", "300003"), "{\"t\":1,\"scp\":9.5}",
                "{\"t\":2,\"scp\":9.6}");
        jedis.rpush(GenerateKeyFactory.getInstance().generateKey("stock_dayline", "300003"), "{\"t\":3,\"scp\":9.7}");
        assertEquals(JSON.parseArray("[{\"t\":1,\"scp\":9.5},{\"t\":2,\"scp\":9.6}]"),
                get("/service/stockline/getminline?param=300003"));
        assertEquals(JSON.parseArray("[{\"t\":3,\"scp\":9.7}]"), get("/service/stockline/getdayline?param=300003"));
    }

    @Test
    public void tradeDetailsAreCutAtOneHundredButNotTheStream() throws Exception {
        jedis.select(TRADE_DTL);
        for (String type : Arrays.asList("trade_dtl", "trade_restore", "trade_stream")) {
            String key = GenerateKeyFactory.getInstance().generateKey(type, "300004");
            // Each of the three lists gets 120 entries, with t running from 0 to 119.
            for (int t = 0; t < 120; t++) {
                jedis.rpush(key, "{\"t\":" + t + "}");
            }
        }
        JSONArray detail = get("/service/stocktradedtl/gettradedtl?param=300004");
        assertEquals(100, detail.size());
        // Index 99 holding t of 99 shows that the first 100 entries are kept, not the last 100.
        assertEquals(99, detail.getJSONObject(99).getIntValue("t"));
        assertEquals(100, get("/service/stocktradedtl/gettraderestore?param=300004").size());
        assertEquals(120, get("/service/stocktradedtl/gettradestream?param=300004").size());
    }

    @Test
    public void liveReplayMatchesOrdersIntoTradesAndCachesThem() throws Exception {
        // Waits on three lists written at different stages, so the checks below see the whole
        // replay.
        await(() -> list(ORI, "stock_trade", "600001").size() == 3 && list(ORI, "stock_buy", "600001").size() == 3
                && list(TRADE_DTL, "trade_restore", "600001").size() == 3);
        // Nothing matches before 09:25. At 09:30 the ask at 9.99 fills 3 of the bid's 5, then the
        // ask at 10.01 the remaining 2 and keeps 8, which the bid of 8 takes whole.
        List<JSONObject> trades = list(ORI, "stock_trade", "600001");
        List<String> matches = trades.stream()
                .map(trade -> trade.getString("bid") + "/" + trade.getString("sid")).collect(Collectors.toList());
        assertEquals(Arrays.asList("2/3", "2/1", "4/1"), matches);
        // Here v is the feed's volume divided by 100: 300 becomes 3, and the bid of 500 becomes
        // the 3 plus 2.
        assertEquals(Arrays.asList(3, 2, 8), trades.stream().map(trade -> trade.getIntValue("v")).collect(Collectors.toList()));
        // Parsed in the default zone set by the static block, the same zone the application's date
        // code uses in this JVM.
        long open = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2014-08-25 09:30:00").getTime();
        assertEquals(open, (long) trades.get(0).getLong("t"));
        assertEquals(3, list(ORI, "stock_sell", "600001").size());
        await(() -> DataProcessTask.sellMap.get("600001").size() == 1 && DataProcessTask.buyMap.get("600001").size() == 1);
        // compareTo ignores scale, so 11.0 and 11.00 both pass where equals would fail.
        assertEquals(0, new BigDecimal("11.00").compareTo(DataProcessTask.sellMap.get("600001").getJSONObject(0).getBigDecimal("p")));
        assertEquals(0, new BigDecimal("9.00").compareTo(DataProcessTask.buyMap.get("600001").getJSONObject(0).getBigDecimal("p")));

        // The trades are of 3, 2 and 8, at 9.99, 9.99 and 10.01, all in one minute and one day.
        for (String line : Arrays.asList("stock_minline", "stock_dayline")) {
            List<JSONObject> nodes = list(KLINE, line, "600001");
            assertEquals(1, nodes.size());
            JSONObject node = nodes.get(0);
            // 13 is 3 + 2 + 8. Open and low are the first trade's 9.99, and close and high the
            // last trade's 10.01.
            assertEquals(line, 13, node.getIntValue("stv"));
            assertEquals(13, node.getIntValue("ctv"));
            assertEquals("9.99/10.01/10.01/9.99", node.getString("sop") + "/" + node.getString("scp") + "/"
                    + node.getString("shp") + "/" + node.getString("slp"));
        }
        List<Integer> perSecond = list(TRADE_DTL, "trade_dtl", "600001").stream().map(dtl -> dtl.getIntValue("vpm"))
                .collect(Collectors.toList());
        // The first two trades fall in 09:30:00 and add up to 5. The third, from the bid at
        // 93001000, falls in 09:30:01 with 8.
        assertEquals(Arrays.asList(5, 8), perSecond);
        assertFalse(list(TRADE_DTL, "trade_stream", "600001").isEmpty());
    }

    @Test
    public void webSocketPushesTheWatchedStockOnly() throws Exception {
        // Every order goes out, the three after the last trade too, and the book ends at one ask
        // of 11.00 and one bid of 9.00.
        await(() -> watcher.objectsWith("trade").size() == 3 && watcher.objectsWith("buy").size() == 3
                && watcher.objectsWith("sell").size() == 3 && watcher.objectsWith("sellDetail").stream().anyMatch(book ->
                        "[11.00]/[9.00]".equals(JSONPath.eval(book, "$.sellDetail.p") + "/" + JSONPath.eval(book, "$.buyDetail.p"))));
        assertEquals("600001", watcher.objectsWith("trade").get(0).getJSONObject("trade").getString("c"));
        for (String key : Arrays.asList("buy", "sell", "trade", "sellDetail", "buyDetail")) {
            // Only JSON objects are checked here. The array pushes for the unwatched 000003 reach
            // every client, this one included.
            assertEquals(key, 0, other.objectsWith(key).size());
        }
    }

    /**
     * Compared as exact text, so any change in field order or number format breaks the contains
     * checks.
     */
    private static final String SELL = "[{\"p\":10.00,\"t\":93000000,\"v\":500,\"id\":11}]";
    private static final String BUY = "[{\"p\":10.00,\"t\":93000500,\"v\":500,\"id\":12}]";

    @Test
    public void szl2ReplaySendsToEveryClientAndCachesTheStock() throws Exception {
        await(() -> list(TRADE_DTL, "trade_restore", "000003").size() == 1);
        for (Client client : Arrays.asList(watcher, other)) {
            // Both clients must get the arrays and a trade object, although neither watches
            // 000003.
            await(() -> client.messages.contains(SELL) && client.messages.contains(BUY)
                    && !client.objectsWith("bid").isEmpty());
        }
        assertEquals(Arrays.asList(SELL), raw(ORI, "stock_sellDtl", "000003"));
        assertEquals(Arrays.asList(BUY), raw(ORI, "stock_buyDtl", "000003"));
        assertEquals(1, raw(ORI, "stock_trade", "000003").size());
        for (String line : Arrays.asList("stock_minline", "stock_dayline")) {
            List<JSONObject> nodes = list(KLINE, line, "000003");
            assertEquals(line, 1, nodes.size());
            // Each line holds one node, built from the single trade of 500.
            assertEquals(500, nodes.get(0).getIntValue("lbv"));
        }
        assertEquals(500, list(TRADE_DTL, "trade_dtl", "000003").get(0).getIntValue("vpm"));

        // Once the order file ends, a trade later than its last order is still replayed.
        pipes.get(1).close();
        // Index 1 is the SZL2 order pipe and index 2 the trade pipe, by the order of the feed
        // calls in start. The close just before this gives the order reader end of file.
        pipes.get(2).write(ByteBuffer.wrap("0\t0\t0\t0\t12\t11\t000003\t10.00\t100\t0\t0\t93001000\n"
                .getBytes(StandardCharsets.UTF_8)));
        await(() -> raw(ORI, "stock_trade", "000003").size() == 2);
    }
}
