// Stand-in for the app's backend (not available), family area: each user's family members (Member),
// created with an avatar (kept in the store's files and served back under files/), updated and deleted
// by the key the server gives each (Name).
package server;

import static server.BackendServer.ERR_EMPTY;
import static server.BackendServer.ERR_NO_USER;
import static server.BackendServer.empty;
import static server.BackendServer.fail;
import static server.BackendServer.ok;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FamilyRoutes {
    /** A family member as the app reads it (FamilyMember). */
    static class Member {
        String NickName, Name, Birth, Owner, Head;
        int Sex, Role;
        float Height, Weight;
    }

    private final Store store;
    /** Each user's members, by user name. */
    private final Map<String, List<Member>> members = new HashMap<String, List<Member>>();
    private int created;

    FamilyRoutes(BackendServer server) {
        store = server.store;
        server.routes.put("Family/List", r -> withMembers(r, list -> ok(list)));
        server.routes.put("Family/Create", r -> withMembers(r, list -> {
            byte[] head = r.files.get("memberHeader");
            if (head == null || head.length == 0) return fail(ERR_EMPTY, "头像不能为空");
            Member m = new Member();
            m.Owner = store.userOf(r.token()).User_UserName;
            m.Name = m.Owner + "-" + ++created;
            Object answer = save(r, m);
            if (m.NickName != null) list.add(m);
            return answer;
        }));
        server.routes.put("Family/Update", r -> withMembers(r, list -> {
            Member m = find(list, r.param("name"));
            return m == null ? fail(ERR_NO_USER, "成员不存在") : save(r, m);
        }));
        server.routes.put("Family/Delete", r -> withMembers(r, list -> {
            Member m = find(list, r.param("name"));
            if (m == null) return fail(ERR_NO_USER, "成员不存在");
            list.remove(m);
            return ok(m.Name);
        }));
    }

    private Object withMembers(BackendServer.Request r, java.util.function.Function<List<Member>, Object> work) {
        Store.User u = store.userOf(r.token());
        if (u == null) return BackendServer.expired();
        if (!members.containsKey(u.User_UserName)) members.put(u.User_UserName, new ArrayList<Member>());
        return work.apply(members.get(u.User_UserName));
    }

    private static Member find(List<Member> list, String name) {
        for (Member m : list) if (m.Name.equals(name)) return m;
        return null;
    }

    /** Takes the form's fields (and a new avatar, if sent) into the member. */
    private Object save(BackendServer.Request r, Member m) {
        if (empty(r.param("nickName"))) return fail(ERR_EMPTY, "昵称不能为空");
        m.NickName = r.param("nickName");
        m.Birth = r.param("birthDay");
        m.Sex = Integer.parseInt(r.param("sex"));
        m.Role = Integer.parseInt(r.param("role"));
        m.Height = Float.parseFloat(r.param("height"));
        m.Weight = Float.parseFloat(r.param("weight"));
        byte[] head = r.files.get("memberHeader");
        if (head != null && head.length > 0) {
            String name = "member_" + m.Name + "_" + System.currentTimeMillis() + ".jpg";
            store.files.put(name, head);
            m.Head = ProfileRoutes.fileUrl(r, name);
        }
        return ok(m);
    }
}
