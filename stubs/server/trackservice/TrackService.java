/*
 * Stand-in for the track service the app reads, which can't be had here: a small HTTP server on
 * loopback. Its catalogue is a JSON data file given at its start (catalogue.json beside this file
 * is the default); from it the server makes
 *   GET  /tracks                 the tracks, as a JSON array with the keys of model/Song;
 *   GET  /artwork/N.png          track N's artwork, a small PNG of its "artwork" colour;
 *   GET  /stream/N.mp3           track N's audio: an ID3v2 tag (its "artist", "album") and silent
 *   HEAD /stream/N.mp3           MPEG-1 Layer III frames, "seconds" long;
 *   GET  /soundcloud/stream/N    a redirect whose Location is /stream/N.mp3, for a track with
 *                                "soundcloud": true, which gets that path as its stream link.
 * Each request is kept as "METHOD path User-Agent" in requests().
 * Run alone: TrackService CATALOGUE [PORT]
 */
package trackservice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mpatric.mp3agic.ID3v23Tag;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class TrackService {
    /** One catalogue entry. */
    public static class Track {
        public String title;
        public String user_id;
        public String artwork;
        public String artist;
        public String album;
        public boolean soundcloud;
        public double seconds = 2;
    }

    // MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono: 417 bytes and 1152 samples a frame.
    private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC0};
    private static final int FRAME_LENGTH = 417;
    private static final double FRAME_SECONDS = 1152 / 44100.0;
    private static final Pattern ROUTE = Pattern.compile("/(artwork|stream|soundcloud/stream)/(\\d+)(\\.png|\\.mp3)?");

    private final List<Track> _tracks;
    private final HttpServer _server;
    private final List<String> _requests = Collections.synchronizedList(new ArrayList<String>());

    public TrackService(String catalogue, int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(catalogue), StandardCharsets.UTF_8)) {
            _tracks = new Gson().fromJson(reader, new TypeToken<List<Track>>() {}.getType());
        }
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _server.setExecutor(Executors.newCachedThreadPool());
        _server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        _server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + _server.getAddress().getPort();
    }

    public String tracksUrl() {
        return baseUrl() + "/tracks";
    }

    public String audioUrl(int track) {
        return baseUrl() + "/stream/" + track + ".mp3";
    }

    public List<String> requests() {
        return new ArrayList<>(_requests);
    }

    public void stop() {
        _server.stop(0);
    }

    private void handle(HttpExchange exchange) throws Exception {
        // The path alone decides the answer, and no client key or token is checked, whereas the
        // SoundCloud API refuses requests that carry neither a client_id nor an OAuth token.
        String path = exchange.getRequestURI().getPath();
        _requests.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("User-Agent"));
        if (path.equals("/tracks")) {
            send(exchange, 200, "application/json", new Gson().toJson(catalogueJson()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Matcher route = ROUTE.matcher(path);
        int index = route.matches() ? Integer.parseInt(route.group(2)) : -1;
        if (index < 0 || index >= _tracks.size()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Track track = _tracks.get(index);
        switch (route.group(1)) {
            case "artwork":
                send(exchange, track.artwork == null ? 404 : 200, "image/png", track.artwork == null ? new byte[0] : artwork(track));
                break;
            case "stream":
                send(exchange, 200, "audio/mpeg", audio(track));
                break;
            default:
                exchange.getResponseHeaders().set("Location", audioUrl(index));
                send(exchange, 302, "text/plain", new byte[0]);
        }
    }

    private List<Map<String, String>> catalogueJson() {
        List<Map<String, String>> songs = new ArrayList<>();
        for (int i = 0; i < _tracks.size(); i++) {
            Track track = _tracks.get(i);
            // A track's uri here, such as /tracks/0, matches no ROUTE branch, so it gets index -1
            // and a 404, unlike the SoundCloud API, where a track's uri returns that track's JSON.
            String uri = baseUrl() + "/tracks/" + i;
            String stream = track.soundcloud ? baseUrl() + "/soundcloud/stream/" + i : audioUrl(i);
            // Each track gets only these eight keys, whereas SoundCloud's track objects also carry
            // others such as id and duration.
            Map<String, String> song = new LinkedHashMap<>();
            song.put("title", track.title);
            song.put("user_id", track.user_id);
            song.put("uri", uri);
            song.put("permalink_url", uri);
            song.put("download_url", stream);
            song.put("stream_url", stream);
            song.put("attachments_uri", uri + "/attachments");
            song.put("artwork_url", track.artwork == null ? null : baseUrl() + "/artwork/" + i + ".png");
            songs.add(song);
        }
        return songs;
    }

    private static byte[] artwork(Track track) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(track.artwork).getRGB();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /**
     * The audio is silent frames sized from the catalogue's seconds, not a recording as the real
     * service streams.
     */
    private static byte[] audio(Track track) throws Exception {
        ID3v23Tag tag = new ID3v23Tag();
        tag.setTitle(track.title);
        tag.setArtist(track.artist);
        tag.setAlbum(track.album);
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        audio.write(tag.toBytes());
        long frames = Math.max(2, Math.round(track.seconds / FRAME_SECONDS));
        byte[] frame = new byte[FRAME_LENGTH];
        System.arraycopy(FRAME_HEADER, 0, frame, 0, FRAME_HEADER.length);
        for (long i = 0; i < frames; i++) {
            audio.write(frame);
        }
        return audio.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        TrackService service = new TrackService(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Track stand-in serving " + service.tracksUrl());
    }
}
