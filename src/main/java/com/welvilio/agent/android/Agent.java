package com.welvilio.agent.android;

/**
 * Holds the one installed agent and the agent and class-rewriter versions.
 */
public final class Agent {

    /**
     * Set by Welvilio.start from the ClassRewriter stamp, when there is one.
     */
    public static String CLASSREWRITER_VERSION = "";

    private static final String AGENT_VERSION = "1.0";

    private static AgentHook impl;

    private Agent() {
    }

    public static void setImpl(AgentHook agent) {
        impl = agent;
    }

    public static AgentHook getImpl() {
        return impl;
    }

    /**
     * Starts the installed agent once: it becomes active and its init thread runs. A later call
     * only marks a pending start.
     */
    public static void start() {
        if (impl == null) {
            return;
        }
        if (!impl.isStarted()) {
            impl.getAgentConfig().setActive(true);
            impl.startInitThread();
        } else {
            impl.setPendingStart(true);
        }
    }

    public static String getAgentVersion() {
        return AGENT_VERSION;
    }

    public static String getClassRewriterVersion() {
        return CLASSREWRITER_VERSION;
    }
}
