// Stand-in for the vivo push SDK, which is not served: a pass-through message (target type and content).
package com.vivo.push.model;

public class UnvarnishedMessage {

    private final int targetType;
    private final String targetContent;

    public UnvarnishedMessage(int targetType, String targetContent) {
        this.targetType = targetType;
        this.targetContent = targetContent;
    }

    public int getTargetType() {
        return targetType;
    }

    public String getTragetContent() {
        return targetContent;
    }
}
