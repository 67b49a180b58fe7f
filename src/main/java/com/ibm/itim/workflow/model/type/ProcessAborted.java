package com.ibm.itim.workflow.model.type;

/**
  * Exception signalling that a process was aborted.
  *
  */
public class ProcessAborted extends RuntimeException {}
