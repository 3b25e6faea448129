// A plain stand-in for the game's server, which is not rebuilt here. It speaks the client's
// protocol (SocketClient frames: unsigned command byte, int length, DataOutputStream payload),
// reads a world file (accounts, skills, maps, zones with bosses, mobs and items on the ground),
// answers login, map, zone and zone-list requests from it, relays private messages between its
// clients, prints every request it receives, broadcasts each line typed on standard input as
// server chat and sends dialogs (NPC talk, input dialog, option list) when told to.
//
//     java stubs/GameServer.java stubs/world.txt [port]      (default port 14445, on 127.0.0.1)
//
// Standard input: "/info <text>", "/die <charId>", "/npc <portrait> <type> <text>[ | <link>]"
// ("//" splits the text into pages), "/input <n> <title>", "/options <title>",
// "/skillbook <title>", "/status <charId> <key> <0|1>", "/mobattack <mobId> <charId> <damage>",
// "/mobhit <mobId> <hp>", "/mobmove <mobId> <x>", "/say <charId> <text>"; any other line is server chat to every
// logged-in client.

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public class GameServer {
    /** Request commands, as in the client's MobManager. */
    static final class MobManager {
        static final int LOGIN = 1, ZONE = 2, ZONE_LIST = 3, PRIVATE_MESSAGE = 4, SELECT_SKILL = 5,
                ATTACK = 6, ITEM_ACTION = 7, REVIVE = 8, MOVE = 9, PICK_ITEM = 10, SUBMIT = 11,
                REQUEST = 12, LOAD_MOB = 13, CHANGE_MAP = 14;
    }

    /** Commands the server sends, as in the client's MessageHandler. */
    static final class MessageHandler {
        static final int CHARACTER = 1, LOGIN_FAILED = 2, MAP = 3, ZONE = 4, ZONE_LIST = 5, CHAT = 6,
                PRIVATE_CHAT = 7, INFO = 8, NPC_TALK = 9, INPUT_DIALOG = 10, OPTION_LIST = 11, DIE = 12,
                ITEM_REMOVED = 13, STATUS = 14, MOB_DATA = 15, SKILL_BOOK = 16, MOB_ATTACK = 17,
                MOB_HIT = 18, MOB_MOVE = 19;
    }

    record SkillT(int id, int kind, int mpCost, int cooldown, int level, String name) {}
    record InvItem(int index, int templateId, int quantity, int statusKey, String name) {}
    record Account(String acc, String pass, int charId, int race, long hp, long maxHp, long mp, long maxMp,
            long coins, int map, int zone, int x, int y, String name, List<InvItem> items) {}
    record GameMap(int id, int wide, int high, int zones, String name, List<String[]> exits, List<int[]> pieces, Set<Integer> mirrored) {}
    record MobTypeT(int moveType, int range, int attackDelay, long baseHp) {}
    record Chr(int charId, int charType, int race, long hp, long maxHp, int x, int y, String name) {}
    record MobT(int id, int typeId, long hp, long maxHp, int x, int y) {}
    record Ground(int id, int templateId, int statusKey, int ownerId, int x, int y, String name) {}
    record Zone(List<Chr> chars, List<MobT> mobs, List<Ground> items) {}

    static final List<SkillT> skills = new ArrayList<>();
    static final List<Integer> classSkills = new ArrayList<>();
    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final TreeMap<Integer, GameMap> maps = new TreeMap<>();
    static final List<MobTypeT> mobTypes = new ArrayList<>();
    static final Map<String, Zone> zones = new HashMap<>();
    static final List<Client> clients = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        if (args.length < 1) {
            System.out.println("usage: java stubs/GameServer.java <world file> [port]");
            return;
        }
        readWorld(Path.of(args[0]));
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 14445;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("game server stand-in on 127.0.0.1:" + port + ": " + accounts.size() + " accounts, "
                + maps.size() + " maps, " + skills.size() + " skill templates, " + mobTypes.size() + " mob types");
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Client c = new Client(server.accept());
                    clients.add(c);
                    new Thread(c).start();
                } catch (IOException e) {
                    System.out.println("accept: " + e);
                }
            }
        });
        acceptor.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            try {
                command(line);
            } catch (RuntimeException e) {
                System.out.println("bad command: " + e);
            }
        }
    }

    // ---- world file ----

    static void readWorld(Path file) throws IOException {
        int n = 0;
        for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            n++;
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                String[] f = line.split("\\s+");
                switch (f[0]) {
                case "skill" -> {
                    f = fields(line, 6);
                    skills.add(new SkillT(i(f[1]), i(f[2]), i(f[3]), i(f[4]), i(f[5]), f[6]));
                }
                case "class" -> Arrays.stream(f).skip(1).forEach(id -> classSkills.add(i(id)));
                case "account" -> {
                    f = fields(line, 14);
                    accounts.put(f[1], new Account(f[1], f[2], i(f[3]), i(f[4]), l(f[5]), l(f[6]), l(f[7]), l(f[8]),
                            l(f[9]), i(f[10]), i(f[11]), i(f[12]), i(f[13]), f[14], new ArrayList<>()));
                }
                case "item" -> {
                    f = fields(line, 6);
                    accounts.get(f[1]).items().add(new InvItem(i(f[2]), i(f[3]), i(f[4]), i(f[5]), f[6]));
                }
                case "map" -> {
                    f = fields(line, 5);
                    maps.put(i(f[1]), new GameMap(i(f[1]), i(f[2]), i(f[3]), i(f[4]), f[5], new ArrayList<>(), new ArrayList<>(), new HashSet<>()));
                }
                case "exit" -> {
                    f = fields(line, 4);
                    maps.get(i(f[1])).exits().add(new String[] { f[4], f[2], f[3] });
                }
                case "mirror" -> maps.get(i(f[1])).mirrored().add(1);
                case "bg" -> maps.get(i(f[1])).pieces().add(new int[] { i(f[2]), i(f[3]), i(f[4]) });
                case "mobtype" -> mobTypes.add(new MobTypeT(i(f[1]), i(f[2]), i(f[3]), l(f[4])));
                case "char" -> {
                    f = fields(line, 10);
                    zone(i(f[1]), i(f[2])).chars().add(new Chr(i(f[3]), i(f[4]), i(f[5]), l(f[6]), l(f[7]), i(f[8]), i(f[9]), f[10]));
                }
                case "mob" -> zone(i(f[1]), i(f[2])).mobs().add(new MobT(i(f[3]), i(f[4]), l(f[5]), l(f[6]), i(f[7]), i(f[8])));
                case "ground" -> {
                    f = fields(line, 9);
                    zone(i(f[1]), i(f[2])).items().add(new Ground(i(f[3]), i(f[4]), i(f[5]), i(f[6]), i(f[7]), i(f[8]), f[9]));
                }
                default -> throw new IllegalArgumentException("unknown record " + f[0]);
                }
            } catch (RuntimeException e) {
                throw new IOException(file + ":" + n + ": " + e + ": " + raw);
            }
        }
    }

    /** The record's kind and n fields after it; the last field is the rest of the line (a name). */
    static String[] fields(String line, int n) {
        String[] f = line.split("\\s+", n + 1);
        if (f.length < n + 1) {
            throw new IllegalArgumentException("needs " + n + " fields after the kind");
        }
        return f;
    }

    static int i(String s) { return Integer.parseInt(s.trim()); }
    static long l(String s) { return Long.parseLong(s.trim()); }

    static synchronized Zone zone(int map, int zone) {
        return zones.computeIfAbsent(map + ":" + zone,
                k -> new Zone(new ArrayList<>(), new ArrayList<>(), new CopyOnWriteArrayList<>()));
    }

    static SkillT skill(int id) {
        return skills.stream().filter(t -> t.id() == id).findFirst()
                .orElseThrow(() -> new IllegalStateException("class names skill " + id + ", no such skill line"));
    }

    // ---- payloads ----

    /** A payload written with DataOutputStream; each method writes one value and returns this. */
    static final class Out {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream data = new DataOutputStream(bytes);

        interface Write { void to(DataOutputStream d) throws IOException; }

        Out w(Write w) {
            try {
                w.to(data);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return this;
        }

        Out b(int v) { return w(d -> d.writeByte(v)); }
        Out sh(int v) { return w(d -> d.writeShort(v)); }
        Out i(int v) { return w(d -> d.writeInt(v)); }
        Out l(long v) { return w(d -> d.writeLong(v)); }
        Out z(boolean v) { return w(d -> d.writeBoolean(v)); }
        Out s(String v) { return w(d -> d.writeUTF(v)); }
        byte[] bytes() { return bytes.toByteArray(); }
    }

    static byte[] character(Account a) {
        Out o = new Out().i(a.charId()).s(a.name()).b(a.race()).l(a.hp()).l(a.maxHp()).l(a.mp()).l(a.maxMp())
                .l(a.coins()).i(a.x()).i(a.y());
        o.i(classSkills.size());
        for (int id : classSkills) {
            SkillT s = skill(id);
            o.i(s.id()).b(s.kind()).s(s.name()).i(s.mpCost()).i(s.cooldown()).i(s.level());
        }
        o.i(classSkills.size()); // one skill per class template, by index
        for (int k = 0; k < classSkills.size(); k++) {
            o.i(k);
        }
        o.i(a.items().size());
        for (InvItem it : a.items()) {
            o.i(it.index()).i(it.templateId()).s(it.name()).i(it.statusKey()).i(it.quantity());
        }
        int names = maps.isEmpty() ? 0 : maps.lastKey() + 1; // indexed by map id
        o.i(names);
        for (int k = 0; k < names; k++) {
            o.s(maps.containsKey(k) ? maps.get(k).name() : "");
        }
        o.i(mobTypes.size());
        for (MobTypeT t : mobTypes) {
            o.i(t.moveType()).i(t.range()).i(t.attackDelay()).l(t.baseHp());
        }
        return o.bytes();
    }

    static void writeMap(Out o, GameMap m) {
        o.i(m.id()).i(m.wide()).i(m.high()).z(!m.mirrored().isEmpty());
        int cells = m.wide() * m.high();
        for (int k = 0; k < cells; k++) {
            o.b(k >= cells - m.wide() ? 1 : 0); // tiles: a floor on the bottom row
        }
        for (int k = 0; k < cells; k++) {
            o.b(k >= cells - m.wide() ? 2 : 0); // flags: 2 ground that holds a walker
        }
        o.i(m.exits().size());
        for (String[] e : m.exits()) {
            o.s(e[0]).i(i(e[1])).i(i(e[2]));
        }
        o.i(m.pieces().size());
        for (int[] p : m.pieces()) {
            o.sh(p[0]).i(p[1]).i(p[2]); // background piece: image id, x, y
        }
    }

    static void writeZone(Out o, int map, int zoneId) {
        Zone z = zone(map, zoneId);
        o.i(zoneId).i(z.chars().size());
        for (Chr c : z.chars()) {
            o.i(c.charId()).s(c.name()).i(c.charType()).b(c.race()).l(c.hp()).l(c.maxHp()).i(c.x()).i(c.y());
        }
        o.i(z.mobs().size());
        for (MobT m : z.mobs()) {
            o.i(m.id()).i(m.typeId()).l(m.hp()).l(m.maxHp()).i(m.x()).i(m.y());
        }
        List<Ground> items = new ArrayList<>(z.items());
        o.i(items.size());
        for (Ground g : items) {
            o.i(g.id()).i(g.templateId()).s(g.name()).i(g.statusKey()).i(g.ownerId()).i(g.x()).i(g.y());
        }
    }

    /** Sends to the logged-in clients that match; returns how many. */
    static int sendTo(Predicate<Client> which, int command, byte[] payload) {
        int n = 0;
        for (Client c : clients) {
            if (c.account != null && which.test(c)) {
                c.send(command, payload);
                n++;
            }
        }
        return n;
    }

    static void toAll(int command, byte[] payload) {
        sendTo(c -> true, command, payload);
    }

    // ---- standard input ----

    static void command(String line) {
        if (!line.startsWith("/")) {
            toAll(MessageHandler.CHAT, new Out().s(line).bytes());
            System.out.println("> CHAT to all: " + line);
            return;
        }
        String[] f = line.split(" ", 2);
        String rest = f.length > 1 ? f[1] : "";
        switch (f[0]) {
        case "/info" -> toAll(MessageHandler.INFO, new Out().s(rest).bytes());
        case "/die" -> toAll(MessageHandler.DIE, new Out().i(i(rest)).bytes());
        case "/say" -> { // charId text: a character of the world file says it to every client
            String[] a = rest.split(" ", 2);
            String name = zones.values().stream().flatMap(z -> z.chars().stream())
                    .filter(c -> c.charId() == i(a[0])).map(Chr::name).findFirst().orElse("?");
            toAll(MessageHandler.PRIVATE_CHAT, new Out().i(i(a[0])).s(name).s(a.length > 1 ? a[1] : "").bytes());
        }
        case "/mobattack" -> { // mobId charId damage: the mob attacks the character
            String[] a = rest.trim().split("\\s+");
            toAll(MessageHandler.MOB_ATTACK, new Out().i(i(a[0])).i(i(a[1])).l(Long.parseLong(a[2])).l(0).bytes());
        }
        case "/mobhit" -> { // mobId hp: the mob is hit and has hp left (0 dies)
            String[] a = rest.trim().split("\\s+");
            toAll(MessageHandler.MOB_HIT, new Out().i(i(a[0])).l(Long.parseLong(a[1])).bytes());
        }
        case "/mobmove" -> { // mobId x
            String[] a = rest.trim().split("\\s+");
            toAll(MessageHandler.MOB_MOVE, new Out().i(i(a[0])).i(i(a[1])).bytes());
        }
        case "/npc" -> {
            String[] a = rest.split(" ", 3);
            String[] text = (a.length > 2 ? a[2] : "").split(" \\| ", 2);
            toAll(MessageHandler.NPC_TALK, new Out().sh(i(a[0])).b(i(a[1])).s(text[0])
                    .s(text.length > 1 ? text[1] : "").bytes()); // the link, "" none
        }
        case "/input" -> {
            String[] a = rest.split(" ", 2);
            Out o = new Out().s(a.length > 1 ? a[1] : "").b(i(a[0]));
            for (int k = 0; k < i(a[0]); k++) {
                o.s("field " + k);
            }
            toAll(MessageHandler.INPUT_DIALOG, o.bytes());
        }
        case "/options" -> {
            String[] names = { "Đậu thần cấp 1", "Cải trang Bujin", "Ngọc rồng 4 sao" };
            Out o = new Out().s(rest).i(names.length);
            for (int k = 0; k < names.length; k++) {
                o.i(k + 1).s(names[k]).i(10 * (k + 1)).i(5 * (k + 1)).b(k); // id, name, amount, altAmount, parts
                for (int p = 0; p < k; p++) {
                    o.sh(100 + p);
                }
            }
            toAll(MessageHandler.OPTION_LIST, o.bytes());
        }
        case "/skillbook" -> {
            // skill id, title, description, two modes, skills (name, level), points, lock level
            Out o = new Out().i(classSkills.get(0)).s(rest).s("Các chiêu của lớp nhân vật").b(0).b(0);
            o.i(classSkills.size());
            for (int id : classSkills) {
                o.s(skill(id).name()).i(skill(id).level());
            }
            toAll(MessageHandler.SKILL_BOOK, o.b(2).b(1).bytes());
        }
        case "/status" -> {
            String[] a = rest.trim().split("\\s+");
            sendTo(c -> c.account.charId() == i(a[0]), MessageHandler.STATUS, new Out().i(i(a[1])).z(!a[2].equals("0")).bytes());
        }
        default -> {
            System.out.println("commands: /info text, /die charId, /npc portrait type text[ | link], /input n title, "
                    + "/options title, /skillbook title, /status charId key 0|1, /mobattack mobId charId damage, /mobhit mobId hp, /mobmove mobId x, /say charId text; other lines are server chat");
            return;
        }
        }
        System.out.println("> sent " + line);
    }

    // ---- one connected client ----

    static final class Client implements Runnable {
        final Socket socket;
        DataOutputStream out;
        volatile Account account;
        volatile String label;
        volatile int map, zoneId;

        Client(Socket socket) {
            this.socket = socket;
            this.label = socket.getRemoteSocketAddress().toString();
        }

        public void run() {
            log("connected");
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                synchronized (this) {
                    out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                }
                while (true) {
                    int command = in.readUnsignedByte();
                    byte[] payload = new byte[in.readInt()];
                    in.readFully(payload);
                    try {
                        handle(command, new DataInputStream(new ByteArrayInputStream(payload)));
                    } catch (IOException | RuntimeException e) {
                        log("bad payload for command " + command + " (" + payload.length + " bytes): " + e);
                    }
                }
            } catch (IOException e) {
                drop(e.toString());
            }
        }

        synchronized void send(int command, byte[] payload) {
            if (out == null) {
                return;
            }
            try {
                out.writeByte(command);
                out.writeInt(payload.length);
                out.write(payload);
                out.flush();
            } catch (IOException e) {
                drop(e.toString());
            }
        }

        void drop(String why) {
            if (clients.remove(this)) {
                log("dropped: " + why);
            }
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        void log(String text) {
            System.out.println("[" + label + "] " + text);
        }

        void sendMap(GameMap m, int z) {
            map = m.id();
            zoneId = z;
            Out o = new Out();
            writeMap(o, m);
            writeZone(o, m.id(), z);
            send(MessageHandler.MAP, o.bytes());
        }

        static int[] readInts(DataInputStream in) throws IOException {
            int[] values = new int[in.readInt()];
            for (int k = 0; k < values.length; k++) {
                values[k] = in.readInt();
            }
            return values;
        }

        void handle(int command, DataInputStream in) throws IOException {
            switch (command) {
            case MobManager.LOGIN -> {
                String acc = in.readUTF(), pass = in.readUTF();
                log("LOGIN acc=" + acc + " pass=" + pass + " typeClient=" + in.readUTF() + " mamay1=" + in.readUTF()
                        + " mamay2=" + in.readUTF());
                Account a = accounts.get(acc);
                if (a == null || !a.pass().equals(pass)) {
                    send(MessageHandler.LOGIN_FAILED, new Out().s("Sai tài khoản hoặc mật khẩu").bytes());
                    log("-> LOGIN_FAILED");
                    return;
                }
                account = a;
                label = a.acc();
                send(MessageHandler.CHARACTER, character(a));
                GameMap m = maps.get(a.map());
                if (m == null) {
                    log("start map " + a.map() + " is not in the world file");
                    return;
                }
                sendMap(m, a.zone());
                log("-> CHARACTER " + a.charId() + " " + a.name() + ", MAP " + m.id() + " " + m.name() + " zone " + a.zone());
            }
            case MobManager.ZONE -> {
                int z = in.readInt();
                GameMap m = maps.get(map);
                log("ZONE " + z);
                if (m == null || z < 0 || z >= m.zones()) {
                    send(MessageHandler.INFO, new Out().s("Khu không tồn tại").bytes());
                    return;
                }
                zoneId = z;
                Out o = new Out();
                writeZone(o, map, z);
                send(MessageHandler.ZONE, o.bytes());
            }
            case MobManager.ZONE_LIST -> {
                GameMap m = maps.get(map);
                int[] counts = new int[m == null ? 0 : m.zones()];
                for (Client c : clients) {
                    if (c.account != null && c.map == map && c.zoneId >= 0 && c.zoneId < counts.length) {
                        counts[c.zoneId]++;
                    }
                }
                log("ZONE_LIST (map " + map + ") -> " + Arrays.toString(counts));
                Out o = new Out().i(counts.length);
                for (int n : counts) {
                    o.i(n);
                }
                send(MessageHandler.ZONE_LIST, o.bytes());
            }
            case MobManager.CHANGE_MAP -> {
                int id = in.readInt();
                GameMap m = maps.get(id);
                log("CHANGE_MAP " + id + (m == null ? " (unknown)" : " " + m.name()));
                if (m == null) {
                    send(MessageHandler.INFO, new Out().s("Không thể đến bản đồ " + id).bytes());
                } else {
                    sendMap(m, 0);
                }
            }
            case MobManager.PRIVATE_MESSAGE -> {
                int to = in.readInt();
                String text = in.readUTF();
                log("PRIVATE_MESSAGE to=" + to + " " + text);
                byte[] payload = new Out().i(account == null ? -1 : account.charId())
                        .s(account == null ? label : account.name()).s(text).bytes();
                if (sendTo(c -> c.account.charId() == to, MessageHandler.PRIVATE_CHAT, payload) == 0) {
                    log("  nobody connected with charId " + to);
                }
            }
            case MobManager.PICK_ITEM -> {
                int id = in.readInt();
                log("PICK_ITEM " + id + " (map " + map + " zone " + zoneId + ")");
                zone(map, zoneId).items().removeIf(g -> g.id() == id);
                sendTo(c -> c.map == map && c.zoneId == zoneId, MessageHandler.ITEM_REMOVED, new Out().i(id).bytes());
            }
            case MobManager.ITEM_ACTION -> {
                int action = in.readByte(), where = in.readByte(), index = in.readByte(), count = in.readShort();
                log("ITEM_ACTION action=" + action + " where=" + where + " index=" + index + " count=" + count);
                for (InvItem it : account == null ? List.<InvItem>of() : account.items()) {
                    if (it.index() == index) {
                        send(MessageHandler.STATUS, new Out().i(it.statusKey()).z(true).bytes());
                        log("-> STATUS " + it.statusKey() + " on (" + it.name() + ")");
                    }
                }
            }
            case MobManager.REVIVE -> log("REVIVE");
            case MobManager.MOVE -> log("MOVE " + in.readInt() + " " + in.readInt());
            case MobManager.SELECT_SKILL -> log("SELECT_SKILL " + in.readInt());
            case MobManager.ATTACK -> {
                int type = in.readByte();
                int[] mobs = readInts(in), chars = readInts(in);
                log("ATTACK type=" + type + " mobs=" + Arrays.toString(mobs) + " chars=" + Arrays.toString(chars));
            }
            case MobManager.SUBMIT -> {
                List<String> texts = new ArrayList<>();
                for (int k = in.readByte(); k > 0; k--) {
                    texts.add(in.readUTF());
                }
                log("SUBMIT " + texts);
            }
            case MobManager.REQUEST -> log("REQUEST type=" + in.readByte() + " id=" + in.readByte() + " text=" + in.readUTF());
            case MobManager.LOAD_MOB -> {
                int typeId = in.readInt();
                log("LOAD_MOB " + typeId);
                // type id, data text, image (none), frame table rows (none)
                send(MessageHandler.MOB_DATA, new Out().i(typeId).s("format=1\nframeWidth=32\nframeHeight=32").i(0).i(0).bytes());
            }
            default -> log("unknown command " + command + " (" + in.available() + " bytes)");
            }
        }
    }
}
