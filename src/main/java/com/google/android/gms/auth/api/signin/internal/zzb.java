package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.SignInConnectionListener;

import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Wraps one loader pass that waits for a set of clients; onComplete() releases one permit, and
 * loadInBackground() waits for as many permits as it counted.
 */
public final class zzb extends android.support.v4.content.AsyncTaskLoader<Object> implements SignInConnectionListener {
    private Semaphore semaphore;
    private Set<GoogleApiClient> clients;

    public zzb(Context context, Set<GoogleApiClient> set) {
        super(context);
        this.semaphore = new Semaphore(0);
        this.clients = set;
    }

    @Override
    public final Object loadInBackground() {
        // Count the clients that accepted this listener, then wait up to five seconds for them all.
        int i = 0;
        for (GoogleApiClient client : this.clients) {
            i = client.maybeSignIn(this) ? i + 1 : i;
        }
        try {
            // The tryAcquire result is ignored, so this returns after at most five seconds whether
            // or not all i permits came; with i at 0 it returns at once.
            this.semaphore.tryAcquire(i, 5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.i("GACSignInLoader", "Unexpected InterruptedException", e);
            // Restore the interrupt flag that the exception cleared.
            Thread.currentThread().interrupt();
        }
        return null;
    }

    @Override
    protected final void onStartLoading() {
        // Drop leftover permits so the next wait starts counting from zero.
        this.semaphore.drainPermits();
        forceLoad();
    }

    @Override
    public final void onComplete() {
        this.semaphore.release();
    }
}
