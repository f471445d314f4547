/*
 * Dispatcher that passes the first command's content to onContent and the whole batch to onBatch,
 * both no-ops by default.
 */
package com.dorvatia.love.im.callback;

import com.dorvatia.love.im.bean.IMCommand;

import java.util.List;

public class   TypedCommandDispatcher<T> extends CommandDispatcher<IMCommand<T>,T> {
    public TypedCommandDispatcher(Class<?> contentClass) {
        super(contentClass);
    }

    @Override
    public void onMessages(List<IMCommand<T>> datas) {
        // Nothing is delivered when the list is empty or the first command or its content is null.
        if (datas != null && datas.size() > 0 && datas.get(0) != null && datas.get(0).getContent() != null) {
            try {
                onContent(datas.get(0).getContent());
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                onBatch(datas);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void onContent(T content) {
    }

    public void onBatch(List<IMCommand<T>> datas) {
    }
}
