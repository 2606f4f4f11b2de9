package com.norrenia.core.rx;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The app's event bus: what is posted reaches the subscribers of its type.
 */
public class RxBus {

    private static final RxBus sInstance = new RxBus();

    private final Subject<Object, Object> mBus = new SerializedSubject<Object, Object>(PublishSubject.create());

    public static RxBus getInstance() {
        return sInstance;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    public <T> Observable<T> toObserverable(Class<T> type) {
        return mBus.ofType(type);
    }
}
