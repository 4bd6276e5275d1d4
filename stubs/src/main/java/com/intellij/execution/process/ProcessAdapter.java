// Ersatz der IDE-Plattform (stand-in): ein ProcessListener ohne eigenes Tun.
package com.intellij.execution.process;

public abstract class ProcessAdapter implements ProcessListener {}
