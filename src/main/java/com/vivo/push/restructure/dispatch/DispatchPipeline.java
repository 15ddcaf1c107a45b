/*
 * Builds a fresh four-node chain for each message, in the order parse, validate, attachment, then
 * client dispatch, and every node shares one ServiceLocator built from the runtime's locator
 * config. The head is registered on the locator before the first node starts. The factory and
 * callback source fields are reused across calls.
 */
package com.vivo.push.restructure.dispatch;

import com.vivo.push.restructure.PushRuntime;
import com.vivo.push.restructure.message.PushMessage;

/**
 * 将各分发节点依次串成管线，并从首个节点开始处理消息。
 */
public final class DispatchPipeline {

    private NodeFactory nodeFactory = new DefaultNodeFactory();
    private ElementWithTextPath callbackSource = new DefaultCallbackSource();

    public final void dispatch(PushMessage msg) {
        final ServiceLocator<PushMessage> locator = new ServiceLocatorImpl(nodeFactory, callbackSource, PushRuntime.getInstance().getLocatorConfig());

        // 创建各节点
        DispatchNode<PushMessage> parseNode = new ParseNode(msg, locator);
        DispatchNode<PushMessage> validateNode = new ValidateNode(msg, locator);
        DispatchNode<PushMessage> attachmentNode = new ElementAttachment(msg, locator);
        ClientDispatchNode dispatchNode = new ClientDispatchNode(msg, locator);

        // 构建 Pipeline
        parseNode.setNext(validateNode);
        validateNode.setNext(attachmentNode);
        attachmentNode.setNext(dispatchNode);

        locator.setHead(parseNode);
        // 启动执行器
        parseNode.start();
    }
}
