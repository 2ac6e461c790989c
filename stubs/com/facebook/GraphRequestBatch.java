/*
 * Stand-in for the Facebook SDK's GraphRequestBatch (sign-in SDK, not rebuilt): runs its requests
 * in order, each as its own HTTP request, resolving "{result=name:$.field}" references to the
 * answers of the named requests before it.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphRequestBatch {
    private final List<GraphRequest> requests;

    public GraphRequestBatch(GraphRequest... requests) {
        this.requests = new ArrayList<GraphRequest>(Arrays.asList(requests));
    }

    public final List<GraphResponse> executeAndWait() {
        Map<String, GraphResponse> named = new HashMap<String, GraphResponse>();
        List<GraphResponse> responses = new ArrayList<GraphResponse>();
        for (GraphRequest request : requests) {
            GraphResponse response = request.executeInBatch(named);
            if (request.getBatchEntryName() != null) {
                named.put(request.getBatchEntryName(), response);
            }
            responses.add(response);
        }
        return responses;
    }
}
