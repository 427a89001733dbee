package com.kakao.adfit.trace;

import com.kakao.adfit.report.StackFrame;
import com.kakao.adfit.report.StackTraceData;
import com.kakao.adfit.report.ThreadInfo;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(bv = {}, d1 = "\0>\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\u0010\u000b\n\0\n\u0002\u0010\u0011\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010 \n\u0002\u0010\t\n\0\n\u0002\u0010$\n\0\n\u0002\u0018\u0002\n\u0002\b\b\u0018\u00002\u00020\u0001B\u0019\u0012\u0006\u0010\u0013\u001a\u00020\u0011\u0012\b\b\u0002\u0010\u0016\u001a\u00020\u0002¢\u0006\u0004\b\u0017\u0010\u0018J1\u0010\n\u001a\u00020\t2\u0006\u0010\u0003\u001a\u00020\u00022\u0010\u0010\u0006\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u0005\u0018\u00010\u00042\u0006\u0010\b\u001a\u00020\u0007H\u0002¢\u0006\u0004\b\n\u0010\u000bJ\u001e\u0010\n\u001a\n\u0012\u0004\u0012\u00020\t\u0018\u00010\f2\u000e\u0010\u000e\u001a\n\u0012\u0004\u0012\u00020\r\u0018\u00010\fJ:\u0010\n\u001a\n\u0012\u0004\u0012\u00020\t\u0018\u00010\f2\u001a\u0010\u0010\u001a\u0016\u0012\u0004\u0012\u00020\u0007\u0012\f\u0012\n\u0012\u0006\u0012\u0004\u0018\u00010\u00050\u00040\u000f2\u000e\u0010\u000e\u001a\n\u0012\u0004\u0012\u00020\r\u0018\u00010\fR\u0014\u0010\u0013\u001a\u00020\u00118\u0002X\u0082\u0004¢\u0006\u0006\n\u0004\b\n\u0010\u0012R\u0014\u0010\u0016\u001a\u00020\u00028\u0002X\u0082\u0004¢\u0006\u0006\n\u0004\b\u0014\u0010\u0015¨\u0006\u0019", d2 = {"Lcom/kakao/adfit/j/h;", "", "", "crashed", "", "Ljava/lang/StackTraceElement;", "stackFramesElements", "Ljava/lang/Thread;", "thread", "Lcom/kakao/adfit/h/p;", "a", "(Z[Ljava/lang/StackTraceElement;Ljava/lang/Thread;)Lcom/kakao/adfit/h/p;", "", "", "mechanismThreadIds", "", "threads", "Lcom/kakao/adfit/j/g;", "Lcom/kakao/adfit/j/g;", "stackTraceFactory", "b", "Z", "attachStacktrace", "<init>", "(Lcom/kakao/adfit/j/g;Z)V", "library_networkRelease"}, k = 1, mv = {1, 7, 1})
public final class ThreadDumper {
   @NotNull
   private final StackTraceFactory stackTraceFactory;
   private final boolean attachStacktrace;

   public ThreadDumper(@NotNull StackTraceFactory stackTraceFactory, boolean attachStacktrace) {
      Intrinsics.checkNotNullParameter(stackTraceFactory, "stackTraceFactory");
      this.stackTraceFactory = stackTraceFactory;
      this.attachStacktrace = attachStacktrace;
   }

   @Nullable
   public final List<ThreadInfo> captureAllThreads(@Nullable List<Long> mechanismThreadIds) {
      Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
      Intrinsics.checkNotNullExpressionValue(allStackTraces, "getAllStackTraces()");
      return this.captureThreads(allStackTraces, mechanismThreadIds);
   }

   // Default-argument constructor: bit 2 of the mask means attachStacktrace was omitted and becomes false.
   public ThreadDumper(StackTraceFactory stackTraceFactory, boolean attachStacktrace, int defaultsMask, DefaultConstructorMarker marker) {
      this(stackTraceFactory, (defaultsMask & 2) != 0 ? false : attachStacktrace);
   }

   @Nullable
   public final List<ThreadInfo> captureThreads(@NotNull Map<Thread, StackTraceElement[]> threads, @Nullable List<Long> mechanismThreadIds) {
      Intrinsics.checkNotNullParameter(threads, "threads");
      Thread currentThread = Thread.currentThread();
      if (threads.isEmpty()) {
         return null;
      }

      ArrayList<ThreadInfo> result = new ArrayList<>();
      // The current thread is always reported, marked as crashed, even when the map lacks it.
      if (!threads.containsKey(currentThread)) {
         StackTraceElement[] currentFrames = currentThread.getStackTrace();
         Intrinsics.checkNotNullExpressionValue(currentThread, "thread");
         result.add(this.createThreadInfo(true, currentFrames, currentThread));
      }

      Iterator<Map.Entry<Thread, StackTraceElement[]>> iterator = threads.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry<Thread, StackTraceElement[]> entry = iterator.next();
         Thread thread = entry.getKey();
         StackTraceElement[] frames = entry.getValue();
         boolean crashed;
         if (thread != currentThread && (mechanismThreadIds == null || !mechanismThreadIds.contains(thread.getId()))) {
            crashed = false;
         } else {
            crashed = true;
         }

         result.add(this.createThreadInfo(crashed, frames, thread));
      }

      return result;
   }

   private final ThreadInfo createThreadInfo(boolean crashed, StackTraceElement[] stackFramesElements, Thread thread) {
      ThreadInfo threadInfo = new ThreadInfo(null, null, null, null, null, null, null, null, 255, null);
      threadInfo.setName(thread.getName());
      threadInfo.setPriority(thread.getPriority());
      threadInfo.setId(thread.getId());
      threadInfo.setDaemon(thread.isDaemon());
      threadInfo.setState(thread.getState().name());
      threadInfo.setCrashed(crashed);
      if (this.attachStacktrace) {
         List<StackFrame> frames = this.stackTraceFactory.createFrames(stackFramesElements);
         if (frames != null && !frames.isEmpty()) {
            threadInfo.setStackTrace(new StackTraceData(frames));
         }
      }

      return threadInfo;
   }
}
