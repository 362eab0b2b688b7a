// Stand-in for com.google.android.gms.common.api.Api (play-services-base, which the pom excludes):
// a named token handed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
