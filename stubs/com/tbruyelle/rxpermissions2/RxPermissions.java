// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served by a registry): asks Android for
// runtime permissions through a headless fragment and emits one Permission per requested name, or one for all.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

/**
 * Asks for runtime permissions through a headless PermissionsFragment found or added under TAG:
 * requestEach answers granted names at once and parks the rest in the fragment's pending
 * AsyncSubjects, shared across calls so each name is requested once, until
 * onRequestPermissionsResult completes them.
 */
public class RxPermissions {
    static final String TAG = "RxPermissions";
    static final int REQUEST_CODE = 42;

    private final FragmentManager fragmentManager;

    public RxPermissions(FragmentActivity activity) {
        fragmentManager = activity.getSupportFragmentManager();
    }

    public RxPermissions(Fragment fragment) {
        fragmentManager = fragment.getChildFragmentManager();
    }

    /** Emits, in the given order, one Permission per name: granted ones at once, the others once Android answers. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(() -> {
            PermissionsFragment fragment = getPermissionsFragment();
            List<Observable<Permission>> answers = new ArrayList<>();
            List<String> toRequest = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission)
                        == PackageManager.PERMISSION_GRANTED) {
                    answers.add(Observable.just(new Permission(permission, true, false)));
                    continue;
                }
                AsyncSubject<Permission> subject = fragment.pending.get(permission);
                if (subject == null) {
                    subject = AsyncSubject.create();
                    fragment.pending.put(permission, subject);
                    toRequest.add(permission);
                }
                answers.add(subject);
            }
            if (!toRequest.isEmpty()) {
                fragment.requestPermissions(toRequest.toArray(new String[0]), REQUEST_CODE);
            }
            // With no names given, this stub completes without emitting, so requestEachCombined
            // reports granted; RxPermissions instead throws IllegalArgumentException when asked
            // for no permission.
            return Observable.concat(answers);
        });
    }

    /** One Permission for all the names: granted when every one is, with a rationale when any has one. */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return requestEach(permissions).toList().map(answers -> {
            boolean granted = true;
            boolean rationale = false;
            for (Permission answer : answers) {
                granted &= answer.granted;
                rationale |= answer.shouldShowRequestPermissionRationale;
            }
            return new Permission(String.join(", ", permissions), granted, rationale);
        }).toObservable();
    }

    private PermissionsFragment getPermissionsFragment() {
        PermissionsFragment fragment = (PermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /** Headless fragment that receives the permission answers. */
    public static class PermissionsFragment extends Fragment {
        final Map<String, AsyncSubject<Permission>> pending = new HashMap<>();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                AsyncSubject<Permission> subject = pending.remove(permissions[i]);
                if (subject == null) {
                    continue;
                }
                subject.onNext(new Permission(permissions[i],
                        grantResults[i] == PackageManager.PERMISSION_GRANTED,
                        shouldShowRequestPermissionRationale(permissions[i])));
                subject.onComplete();
            }
        }
    }
}
