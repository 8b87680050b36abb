package it.mimedex.iriday;

import unnamed.RequestResult;

/**
 * Outcome of the send-programs request, kept by the headless fragment: the request status and the
 * server's answer once one arrived.
 */
public class SendProgramsState {
    public RequestResult status;
    public SendProgramsModels$HttpInput response;
}
