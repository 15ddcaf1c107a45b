/*
 * Last stage of the dispatch chain: it creates the app's callback by reflection from the intent
 * action, then either hands request messages to RequestDispatcher or checks the message target and
 * delivers the intent through PushCore.dispatchIntent. The int it returns is 0 on success or a
 * fixed code for the step that failed. A failed target check also schedules a RetryTask before
 * returning.
 */
package com.vivo.push.restructure.dispatch;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.push.PushCore;
import com.vivo.push.restructure.PushRuntime;
import com.vivo.push.restructure.message.PushMessage;
import com.vivo.push.restructure.request.RequestDispatcher;
import com.vivo.push.sdk.PushMessageCallback;
import com.vivo.push.util.PushLog;
import com.vivo.push.util.TaskExecutor;

/**
 * 根据 msg 中的信息，将消息分发给客户端注册的回调
 */

final class ClientDispatchNode extends DispatchNode {

    public ClientDispatchNode(PushMessage pushMessage, ServiceLocator messageServiceLocator) {
        super("ClientDispatchNode", pushMessage, messageServiceLocator);
    }

    @Override
    public final int process(Object target) {
        return dispatchMessage((PushMessage) target);
    }

    /**
     * 事件分发
     */
    private int dispatchMessage(PushMessage pushMessage) {
        // Callback creation comes first, so even request messages return 2804 when no class
        // resolves. A null message also ends here, since createCallback dereferences it inside its
        // try.
        PushMessageCallback pushMessageCallback = createCallback(pushMessage);
        if (pushMessageCallback == null) {
            // 没有客户端回调，直接退出。
            return 2804;
        }

        // 请求回调
        if (pushMessage != null && pushMessage.isRequest()) {
            RequestDispatcher.getInstance().handle(pushMessage);
            return 0;
        }

        // 校验消息合法性
        int result = 0;
        if (pushMessage != null) {
            int type = pushMessage.getType();
            String target = pushMessage.getTarget();
            // Type 3 needs the stored regId to equal the target; an empty regId fails whatever the
            // target is.
            if (type == 3) {
                String regId = PushCore.getInstance().getRegId();
                if (TextUtils.isEmpty(regId) || !TextUtils.equals(regId, target)) {
                    result = 2810;
                }
            } else if (type == 4) {
                // Type 4 needs the target to be among the aliases; other types skip both checks
                // and keep result 0.
                if (!PushCore.getInstance().getAliases().contains(target)) {
                    result = 2811;
                }
            }

            if (result != 0) {
                // 校验不通过，异步执行任务并返回错误码
                TaskExecutor.getInstance().execute(new RetryTask(this, type, target));
                return result;
            }
        }

        // Exceptions from dispatch become 2808; otherwise dispatchIntent's own result is returned
        // unchanged.
        try {
            // 消息回调
            result = PushCore.getInstance().dispatchIntent(pushMessage.getIntent(), pushMessageCallback);
        } catch (Exception e) {
            result = 2808;
        }

        return result;
    }

    /**
     * 解析回调的 className，并反射创建 PushMessageCallback。
     */
    private static PushMessageCallback createCallback(PushMessage pushMessage) {
        PushMessageCallback callback;

        try {
            Context context = PushRuntime.getInstance().getContext();
            Intent intent = pushMessage.getIntent();

            String action = intent.getAction();
            // The action maps to a class name whose class needs a public no-argument constructor;
            // any failure here (null intent, unknown class, wrong type) is logged and yields null.
            String className = PushRuntime.getInstance().getCallbackMapper().resolveClassName(context, action);
            Class<?> message = Class.forName(className);
            callback = (PushMessageCallback) message.getConstructor(new Class[0]).newInstance(new Object[0]);
        } catch (Exception e) {
            callback = null;
            PushLog.error("DispatchNode", "reflect e: ", e);
        }

        return callback;
    }
}
