package com.talvidex.lenwave.message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app-wide registry of unread badges: one BadgeNode per path, created on first use together
 * with the nodes of its parent paths ("messages/dynamic" is the parent of
 * "messages/dynamic/my_dynamic").
 */
public class MessageCenter {

    private static final MessageCenter INSTANCE = new MessageCenter();

    private final Map<String, BadgeNode> nodes = new HashMap<String, BadgeNode>();

    private MessageCenter() {
    }

    public static MessageCenter getInstance() {
        return INSTANCE;
    }

    /**
     * The node at the path, created if missing. An empty path names no node and gives null.
     */
    public synchronized BadgeNode getNode(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        BadgeNode node = nodes.get(path);
        if (node == null) {
            int slash = path.lastIndexOf('/');
            BadgeNode parent = slash > 0 ? getNode(path.substring(0, slash)) : null;
            node = new BadgeNode(path, parent);
            nodes.put(path, node);
        }
        return node;
    }

    /**
     * Zeroes every badge, e.g. when another user logs in.
     */
    public static void clearAll() {
        List<BadgeNode> roots = new ArrayList<BadgeNode>();
        synchronized (INSTANCE) {
            for (BadgeNode node : INSTANCE.nodes.values()) {
                if (node.getParent() == null) {
                    roots.add(node);
                }
            }
        }
        for (BadgeNode root : roots) {
            root.clearAll();
        }
    }
}
