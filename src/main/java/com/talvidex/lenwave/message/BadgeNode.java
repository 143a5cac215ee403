package com.talvidex.lenwave.message;

import org.simple.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One node of the unread-badge tree kept by MessageCenter, named by a slash path such as
 * "messages/dynamic/my_dynamic". A node holds its own unread count; its total adds the totals of
 * its children. Every change posts the node, then each of its ancestors, on the EventBus tag
 * "badge", so a screen that reads a parent's total sees the new value.
 */
public class BadgeNode {

    private final String path;
    private final BadgeNode parent;
    private final List<BadgeNode> children = new CopyOnWriteArrayList<BadgeNode>();
    private volatile int count;

    BadgeNode(String path, BadgeNode parent) {
        // Interned, so a path can be compared with a string literal by identity.
        this.path = path.intern();
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public String getPath() {
        return path;
    }

    /**
     * The first n segments of the path, e.g. 2 gives "messages/dynamic" for
     * "messages/dynamic/my_dynamic". A shorter path is returned whole.
     */
    public String getPathPrefix(int n) {
        String[] segments = path.split("/");
        if (segments.length <= n) {
            return path;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            if (i > 0) sb.append('/');
            sb.append(segments[i]);
        }
        return sb.toString();
    }

    /** This node's count plus the totals of all nodes below it. */
    public int getTotalCount() {
        int total = count;
        for (BadgeNode child : children) {
            total += child.getTotalCount();
        }
        return total;
    }

    public boolean isAllRead() {
        return getTotalCount() <= 0;
    }

    public void setCount(int count) {
        this.count = count;
        notifyChanged();
    }

    /** One more unread message at this node. */
    public void notifyNewMessage() {
        synchronized (this) {
            count++;
        }
        notifyChanged();
    }

    /** Zeroes this node's own count; nodes below keep theirs. */
    public void clear() {
        count = 0;
        notifyChanged();
    }

    /** Zeroes this node and every node below it. */
    public void clearAll() {
        zero();
        notifyChanged();
    }

    /** Everything under this node has been read. */
    public void clearUnread() {
        clearAll();
    }

    /** Everything under this node has been read. */
    public void resetBadge() {
        clearAll();
    }

    private void zero() {
        count = 0;
        for (BadgeNode child : children) {
            child.zero();
        }
    }

    private void notifyChanged() {
        for (BadgeNode node = this; node != null; node = node.parent) {
            EventBus.getDefault().post(node, "badge");
        }
    }

    List<BadgeNode> getChildren() {
        return children;
    }

    BadgeNode getParent() {
        return parent;
    }
}
