/*
 * Part of the local stub server: the Facebook Graph API endpoints the app calls (the user, its
 * permissions, pages, groups and friends, live videos with their comments and reactions, feed
 * posts). It keeps the live videos, comments, likes, posts and permission changes it is sent and
 * answers from them. Sign-in is not rebuilt: any access token is the one seeded user, except the
 * seeded page's own token, which is that page. Page search and the videos of public game pages are
 * answered from the catalogue of pages and videos it holds (seeded).
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * Answers Graph API requests under /graph/ from lists in the stub server's store, filled at
 * install: the answer method picks the caller from the token, then tries the game-page catalogue,
 * the four seeded profiles and the stored live videos, in that order. Unlike Facebook, it checks
 * no token, and every caller shares one set of permissions, comments, likes and posts.
 */
final class FacebookGraphApi {
    private static final String VIDEOS = "facebook.liveVideos";
    private static final String COMMENTS = "facebook.comments";
    private static final String LIKES = "facebook.likes";
    private static final String POSTS = "facebook.posts";
    private static final String PERMISSIONS = "facebook.permissions";
    private static final Pattern REACTION_FIELD = Pattern.compile("reactions\\.type\\((\\w+)\\).*\\.as\\((\\w+)\\)");
    private static final long LIVE_LIMIT_S = TimeUnit.HOURS.toSeconds(8);
    private static final AtomicLong IDS = new AtomicLong(900000);

    /** Seed data: the user, the page it manages, its group and its friend. */
    static final Map<String, Object> USER = YouTubeApi.map("id", "100001", "name", "GameLive Tester");
    static final Map<String, Object> PAGE = YouTubeApi.map("id", "200001", "name", "Game Page",
            "access_token", "page-token-200001");
    static final Map<String, Object> GROUP = YouTubeApi.map("id", "300001", "name", "Chess Club");
    static final Map<String, Object> FRIEND = YouTubeApi.map("id", "100002", "name", "Friend One");

    private FacebookGraphApi() {
    }

    static void install(StubServer s) {
        for (String permission : new String[]{"public_profile", "user_friends", "publish_video", "publish_actions",
                "manage_pages", "publish_pages", "publish_to_groups"}) {
            s.store.add(PERMISSIONS, YouTubeApi.map("permission", permission, "status", "granted"));
        }
        seedCatalogue(s);
        s.route("*", "/graph/", r -> answer(s, r));
    }

    private static Response answer(StubServer s, Request r) {
        Map<String, String> params = r.params();
        String token = params.get("access_token");
        if (token == null || token.isEmpty()) {
            return error(400, 2500, "OAuthException", "An active access token must be used to query information about the current user.");
        }
        // Any non-empty token other than the seeded page's token is taken as the seeded user,
        // whereas Facebook rejects an unknown or expired token with an OAuthException.
        Map<String, Object> me = token.equals(PAGE.get("access_token")) ? PAGE : USER;
        String[] path = r.path.substring("/graph/".length()).split("/");
        String node = path[0].equals("me") ? (String) me.get("id") : path[0];
        String edge = path.length > 1 ? path[1] : "";
        String method = r.method.toUpperCase();

        Response catalogue = catalogue(s, method, node, params);
        if (catalogue != null) {
            return catalogue;
        }
        if (node.equals(USER.get("id")) || node.equals(PAGE.get("id")) || node.equals(GROUP.get("id"))
                || node.equals(FRIEND.get("id"))) {
            return onProfile(s, method, node, edge, path, params, me);
        }
        Map<String, Object> video = s.store.find(VIDEOS, "id", node);
        if (video == null) {
            return error(400, 100, "GraphMethodException", "Unsupported " + method.toLowerCase()
                    + " request. Object with ID '" + node + "' does not exist.");
        }
        switch (method + " " + edge) {
            case "GET ":
                return Response.json(fields(s, video, params.getOrDefault("fields", "id,title,status")));
            case "POST ":
                return updateVideo(video, params);
            case "DELETE ":
                s.store.list(VIDEOS).remove(video);
                return Response.json(YouTubeApi.map("success", true));
            case "GET comments":
                return comments(s, r, node, params);
            case "POST comments":
                Map<String, Object> comment = YouTubeApi.map("videoId", node, "id", node + "_" + IDS.incrementAndGet(),
                        "message", params.get("message"), "created_time", YouTubeApi.now(),
                        "from", YouTubeApi.map("id", me.get("id"), "name", me.get("name")));
                s.store.add(COMMENTS, comment);
                return Response.json(YouTubeApi.map("id", comment.get("id")));
            case "POST likes":
                s.store.add(LIKES, YouTubeApi.map("videoId", node, "user", me.get("id"), "type", "LIKE"));
                return Response.json(YouTubeApi.map("success", true));
            default:
                return error(400, 100, "GraphMethodException", "Unknown path components: /" + edge);
        }
    }

    static final String PAGES = "facebook.pages";
    static final String PAGE_VIDEOS = "facebook.pageVideos";

    /**
     * Seed data, public game pages (id, name, username, verification) and the videos they uploaded
     * (id, page, title, length in s, likes, reactions, comments, days since).
     */
    private static void seedCatalogue(StubServer s) {
        String[][] pages = {
                {"500001", "Minecraft", "minecraft", "blue_verified"},
                {"500002", "Clash Royale", "clashroyale", "blue_verified"},
                {"500003", "Among Us", "AmongUsGame", "blue_verified"},
                {"500004", "Minecraft Fans", "mcfans", "not_verified"},
                {"500005", "Dota 2", "dota2", "blue_verified"},
                {"500006", "Chess", "chess", "blue_verified"},
        };
        for (String[] p : pages) {
            s.store.add(PAGES, YouTubeApi.map("id", p[0], "name", p[1], "username", p[2],
                    "is_verified", p[3].equals("blue_verified"), "verification_status", p[3]));
        }
        String[][] videos = {
                {"600001", "500001", "Minecraft update trailer", "95", "5200", "6100", "340", "3"},
                {"600002", "500001", "Building tips", "410", "900", "1000", "45", "12"},
                {"600003", "500002", "New season", "120", "3000", "3300", "210", "6"},
                {"600004", "500003", "Crewmate guide", "300", "1500", "1700", "80", "2"},
                {"600005", "500005", "The International highlights", "600", "8000", "9000", "700", "9"},
                {"600006", "500006", "Puzzle of the day", "240", "400", "420", "30", "1"},
                {"600007", "500004", "Fan build", "180", "50", "55", "4", "20"},
        };
        for (String[] v : videos) {
            Map<String, Object> page = s.store.find(PAGES, "id", v[1]);
            String created = YouTubeApi.daysAgo(Integer.parseInt(v[7]));
            s.store.add(PAGE_VIDEOS, YouTubeApi.map("id", v[0], "page", v[1], "title", v[2],
                    "description", v[2] + " from " + page.get("name"), "length", Double.parseDouble(v[3]),
                    "created_time", created, "updated_time", created, "content_category", "GAMING",
                    "picture", ImageHost.url("v/" + v[0] + ".jpg"),
                    "source", "https://video.xx.fbcdn.net/v/" + v[0] + ".mp4",
                    "embed_html", "<iframe src=\"https://www.facebook.com/plugins/video.php?href=https%3A%2F%2Fwww.facebook.com%2F"
                            + page.get("username") + "%2Fvideos%2F" + v[0] + "%2F\"></iframe>",
                    "from", YouTubeApi.map("id", v[1], "name", page.get("name")),
                    "likes", Integer.parseInt(v[4]), "reactions", Integer.parseInt(v[5]), "comments", Integer.parseInt(v[6])));
        }
    }

    /**
     * Public game pages and their videos: page search, a page's uploaded videos, and videos by
     * ids with the asked fields (counts as summaries). Null for any other request.
     */
    private static Response catalogue(StubServer s, String method, String node, Map<String, String> params) {
        if (!method.equals("GET")) {
            return null;
        }
        if (node.equals("search")) {
            if (!"page".equals(params.get("type"))) {
                return error(400, 100, "OAuthException", "(#100) Unsupported type");
            }
            String q = params.getOrDefault("q", "").toLowerCase();
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> page : new ArrayList<>(s.store.list(PAGES))) {
                if (!q.isEmpty() && ((String) page.get("name")).toLowerCase().contains(q)) {
                    data.add(page);
                }
            }
            return Response.json(YouTubeApi.map("data", data));
        }
        if (node.isEmpty() && params.containsKey("ids")) {
            Map<String, Object> answer = YouTubeApi.map();
            for (String id : params.get("ids").split(",")) {
                Map<String, Object> video = s.store.find(PAGE_VIDEOS, "id", id);
                if (video == null) {
                    return error(404, 803, "OAuthException", "(#803) Some of the aliases you requested do not exist: " + id);
                }
                Map<String, Object> fields = YouTubeApi.map("id", id);
                for (String name : params.getOrDefault("fields", "id").split(",")) {
                    String field = name.split("\\.")[0];
                    if (video.get(field) instanceof Integer) {
                        fields.put(field, YouTubeApi.map("data", new ArrayList<>(),
                                "summary", YouTubeApi.map("total_count", video.get(field))));
                    } else if (video.containsKey(field) && !field.equals("page")) {
                        fields.put(field, video.get(field));
                    }
                }
                answer.put(id, fields);
            }
            return Response.json(answer);
        }
        Map<String, Object> page = s.store.find(PAGES, "id", node);
        if (page == null) {
            return null;
        }
        Map<String, Object> answer = YouTubeApi.map("id", node, "name", page.get("name"));
        if (params.getOrDefault("fields", "").startsWith("videos")) {
            List<Map<String, Object>> uploaded = new ArrayList<>();
            for (Map<String, Object> video : new ArrayList<>(s.store.list(PAGE_VIDEOS))) {
                if (node.equals(video.get("page"))) {
                    uploaded.add(video);
                }
            }
            uploaded.sort((a, b) -> ((String) b.get("created_time")).compareTo((String) a.get("created_time")));
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> video : uploaded) {
                data.add(YouTubeApi.map("id", video.get("id"), "updated_time", video.get("updated_time")));
            }
            answer.put("videos", YouTubeApi.map("data", data));
        }
        return Response.json(answer);
    }

    private static Response onProfile(StubServer s, String method, String node, String edge, String[] path,
            Map<String, String> params, Map<String, Object> me) {
        switch (method + " " + edge) {
            case "GET ":
                return Response.json(YouTubeApi.map("id", node, "name", nameOf(node)));
            case "GET picture":
                // The URL is built from the id and the type, and is_silhouette is always true,
                // whereas Facebook returns the profile's real image and says whether it is the
                // default silhouette.
                return Response.json(YouTubeApi.map("data", YouTubeApi.map("url",
                        "https://graph.facebook.com/" + node + "/picture?type=" + params.getOrDefault("type", "normal"),
                        "is_silhouette", true)));
            case "GET permissions":
                return Response.json(YouTubeApi.map("data", new ArrayList<>(s.store.list(PERMISSIONS))));
            case "DELETE permissions":
                Map<String, Object> grant = path.length > 2 ? s.store.find(PERMISSIONS, "permission", path[2]) : null;
                if (grant != null) {
                    grant.put("status", "declined");
                }
                return Response.json(YouTubeApi.map("success", grant != null));
            case "GET accounts":
                // The accounts, groups and friends edges each list one seeded profile with a
                // total_count of 1, whatever the caller or the node, whereas Facebook lists the
                // caller's actual pages, groups or friends.
                return list(PAGE);
            case "GET groups":
                return list(GROUP);
            case "GET friends":
                return list(FRIEND);
            case "POST feed":
                if (!granted(s, "publish_actions")) {
                    return error(403, 200, "OAuthException",
                            "(#200) The user hasn't authorized the application to perform this action");
                }
                String postId = node + "_" + IDS.incrementAndGet();
                s.store.add(POSTS, YouTubeApi.map("id", postId, "message", params.get("message"), "link", params.get("link")));
                return Response.json(YouTubeApi.map("id", postId));
            case "POST live_videos":
                if (me == USER && node.equals(USER.get("id")) && !granted(s, "publish_video")
                        || node.equals(GROUP.get("id")) && !granted(s, "publish_to_groups")) {
                    return error(403, 200, "OAuthException", "(#200) Permissions error");
                }
                if (node.equals(PAGE.get("id")) && me != PAGE) {
                    return error(403, 200, "OAuthException", "(#200) A page access token is required");
                }
                return createVideo(s, node, params);
            default:
                return error(400, 100, "GraphMethodException", "Unknown path components: /" + edge);
        }
    }

    private static Response createVideo(StubServer s, String owner, Map<String, String> params) {
        String id = String.valueOf(IDS.incrementAndGet());
        // The stream URL points at the stub's own RTMP ingest with a fresh key, whereas Facebook
        // hands out a URL on its own ingest servers.
        String key = RtmpIngest.newKey();
        Map<String, Object> video = YouTubeApi.map("id", id, "owner", owner, "streamKey", key,
                "title", params.getOrDefault("title", ""), "description", params.getOrDefault("description", ""),
                "privacy", params.get("privacy"), "status", params.getOrDefault("status", "UNPUBLISHED"),
                "stream_url", RtmpIngest.base() + "/" + key,
                "permalink_url", "https://www.facebook.com/" + owner + "/videos/" + id + "/",
                "is_spherical", Boolean.parseBoolean(params.get("is_spherical")));
        s.store.add(VIDEOS, video);
        return Response.json(YouTubeApi.map("id", id, "stream_url", video.get("stream_url")));
    }

    private static Response updateVideo(Map<String, Object> video, Map<String, String> params) {
        synchronized (video) {
            for (String field : new String[]{"title", "description", "privacy"}) {
                if (params.containsKey(field)) {
                    video.put(field, params.get(field));
                }
            }
            if ("LIVE_NOW".equals(params.get("status"))) {
                video.put("status", "LIVE_NOW");
                video.put("liveSince", System.currentTimeMillis());
            }
            if (Boolean.parseBoolean(params.get("end_live_video"))) {
                video.put("status", "VOD");
            }
        }
        return Response.json(YouTubeApi.map("id", video.get("id")));
    }

    /** The asked fields of a live video, with reaction counts under their aliases. */
    private static Map<String, Object> fields(StubServer s, Map<String, Object> video, String names) {
        Map<String, Object> answer = YouTubeApi.map("id", video.get("id"));
        for (String name : names.split(",")) {
            Matcher reaction = REACTION_FIELD.matcher(name);
            if (reaction.matches()) {
                int count = 0;
                for (Map<String, Object> like : new ArrayList<>(s.store.list(LIKES))) {
                    count += video.get("id").equals(like.get("videoId")) && reaction.group(1).equals(like.get("type")) ? 1 : 0;
                }
                answer.put(reaction.group(2), YouTubeApi.map("data", new ArrayList<>(),
                        "summary", YouTubeApi.map("total_count", count)));
            } else if (name.equals("seconds_left")) {
                Object since = video.get("liveSince");
                long elapsed = since != null ? (System.currentTimeMillis() - (Long) since) / 1000 : 0;
                answer.put(name, Math.max(0, LIVE_LIMIT_S - elapsed));
            } else if (name.equals("live_views") || name.equals("total_views")) {
                // Both view counts are always 0 here, whereas Facebook reports the video's real
                // viewers.
                answer.put(name, 0);
            } else if (video.containsKey(name) && !name.equals("streamKey")) {
                answer.put(name, video.get(name));
            }
        }
        return answer;
    }

    /** A page of comments; the cursors are positions in the video's comments. */
    private static Response comments(StubServer s, Request r, String videoId, Map<String, String> params) {
        List<Object> all = new ArrayList<>();
        for (Map<String, Object> comment : new ArrayList<>(s.store.list(COMMENTS))) {
            if (videoId.equals(comment.get("videoId"))) {
                all.add(YouTubeApi.map("id", comment.get("id"), "message", comment.get("message"),
                        "created_time", comment.get("created_time"), "from", comment.get("from")));
            }
        }
        int limit = Integer.parseInt(params.getOrDefault("limit", "25"));
        // The cursors are plain positions in the list, for example after=25 starts at the 26th
        // comment, whereas Facebook's cursors are opaque strings that clients should not build or
        // parse.
        int from = Math.min(all.size(), Integer.parseInt(params.getOrDefault("after", "0")));
        int to = Math.min(all.size(), from + limit);
        String url = "https://graph.facebook.com/" + videoId + "/comments?limit=" + limit;
        Map<String, Object> paging = YouTubeApi.map("cursors",
                YouTubeApi.map("before", String.valueOf(from), "after", String.valueOf(to)));
        if (to < all.size()) {
            paging.put("next", url + "&after=" + to);
        }
        if (from > 0) {
            paging.put("previous", url + "&before=" + from);
        }
        return Response.json(YouTubeApi.map("data", all.subList(from, to), "paging", paging));
    }

    private static boolean granted(StubServer s, String permission) {
        Map<String, Object> grant = s.store.find(PERMISSIONS, "permission", permission);
        return grant != null && "granted".equals(grant.get("status"));
    }

    private static Response list(Map<String, Object> item) {
        List<Object> data = new ArrayList<>();
        data.add(item);
        return Response.json(YouTubeApi.map("data", data, "summary", YouTubeApi.map("total_count", data.size())));
    }

    private static String nameOf(String id) {
        for (Map<String, Object> profile : new Map[]{USER, PAGE, GROUP, FRIEND}) {
            if (id.equals(profile.get("id"))) {
                return (String) profile.get("name");
            }
        }
        return null;
    }

    private static Response error(int status, int code, String type, String message) {
        // Every error carries the same fbtrace_id, whereas Facebook gives each failed request its
        // own trace id.
        return Response.json(status, YouTubeApi.map("error", YouTubeApi.map("message", message, "type", type,
                "code", code, "fbtrace_id", "stub")));
    }
}
