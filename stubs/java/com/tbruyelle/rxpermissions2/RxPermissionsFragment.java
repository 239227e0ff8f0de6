/*
 * Stand-in for RxPermissions: the headless Fragment that asks the system for permissions and
 * receives the answer. Each request has its own request code and subject.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissionsFragment extends Fragment {

    private final SparseArray<PublishSubject<Boolean>> pending = new SparseArray<>();
    private int lastCode = 0;

    Observable<Boolean> request(String[] permissions) {
        // Fragment request codes must fit in 16 bits.
        lastCode = (lastCode + 1) & 0xffff;
        PublishSubject<Boolean> subject = PublishSubject.create();
        pending.put(lastCode, subject);
        requestPermissions(permissions, lastCode);
        return subject;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PublishSubject<Boolean> subject = pending.get(requestCode);
        if (subject == null) {
            return;
        }
        pending.remove(requestCode);
        // An empty answer means the request was cancelled.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        subject.onNext(granted);
        subject.onComplete();
    }
}
