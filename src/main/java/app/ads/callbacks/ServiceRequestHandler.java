/*
 * Registers the held service delegate with the requester's service, then completes the given task
 * with a null result.
 */
package app.ads.callbacks;

import actions.RequestAction;

import api.ServiceDelegate;

import tasks.TaskCompletion;

public final class ServiceRequestHandler implements RequestAction {

    public final ServiceDelegate delegate;

    public ServiceRequestHandler(ServiceDelegate serviceDelegate) {
        this.delegate = serviceDelegate;
    }

    @Override
    public final void accept(Object requester, Object device) {
        ServiceDelegate delegate = this.delegate;
        int counter = ServiceApi.counter;
        ((ServiceInterface) ((ServiceClient) requester).getService()).register(delegate);
        ((TaskCompletion) device).setResult(null);
    }
}
