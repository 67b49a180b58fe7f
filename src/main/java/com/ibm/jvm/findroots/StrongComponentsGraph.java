/*
 * Computes, for every vertex of the graph, how many vertices can be reached from it and stores the
 * result in reach[]. When exact or sizeMatters is set, the vertex sizes are summed instead of
 * counted. transitiveClosure picks one strategy from the flags, and each strategy drives dfs with
 * Visitor callbacks (enterNode, visitChild, visitChildAtExit, exitNode). Most strategies keep
 * per-vertex bit rows in a BitSetArray: a row is filled from its children as the search unwinds,
 * then summed by calculateReach or turned into a total on exit. dagSizes grows by one entry for
 * each slot the superclass creates.
 */
package com.ibm.jvm.findroots;

import com.ibm.jvm.util.BitSetArray;
import com.ibm.jvm.util.IntEnumeration;
import com.ibm.jvm.util.IntPairEnumeration;
import com.ibm.jvm.util.IntegerArray;
import com.ibm.jvm.util.IntegerStack;
import com.ibm.jvm.util.Interval;
import com.ibm.jvm.util.SvcdumpProperties;

import java.util.BitSet;
import java.util.Stack;
import java.util.WeakHashMap;

/**
 * A simple graph with transitive closure/reachability support.
 */
public final class StrongComponentsGraph extends SimpleGraph {

  /** Per-slot DAG sizes. */
  IntegerArray dagSizes = new IntegerArray();
  
  /** Reachability from each vertex. */
  int[] reach;
  
  PrintClient client;
  
  /**
   * Vertices set here are skipped as DFS start points by the interval and complex strategies,
   * except vertex 0, which is always tried.
   */
  BitSet isNotRoot = new BitSet();
  
  /** Logging frequency. */
  static int logFreq = 4096;

  /** Maximum medium size passed to each BitSetArray. */
  final static int maxmedium = SvcdumpProperties.getIntProperty("findroots.maxmedium", 1024);

  /** Next id handed out to non-complex vertices, counting down. */
  int childId;

  public StrongComponentsGraph() {
    // The complex strategy classifies vertices by parents.numberOfElements, so parent lists must
    // be recorded as the graph is built.
    if (usecomplex)
      setRecordParents(true);
  }
  
  String className() {
    return "StrongComponentsGraph";
  }
  
  void createSlot() {
    // The superclass adds its own slot first, and then one zero entry is added here so dagSizes
    // stays indexed in step with the slots.
    super.createSlot();
    dagSizes.add(0);
  }

  boolean ignoreNode(int node) {
    // Hook for subclasses: returning true leaves reach at 0 for that vertex in the Fast, Slow and
    // Slowish loops.
    return false;
  }

  void transitiveClosureFast() {
    Visitor v = new Visitor() {
      
      BitSetArray tc = new BitSetArray(size, "transitiveClosure", true, maxmedium);
      int done;

      public void enterNode(int node, int depth) {
        if (done++ % logFreq == 0)
          log("done " + done + " at depth " + depth + " memory usage " + tc.totalMemory());
      }
      
      public void visitChild(int node, int child, boolean onStack, int depth) {
        // The direct edge is recorded on the way down; the child's row is merged in at exit, once
        // its own descendants have been added to it.
        tc.set(node, child);
      }
      
      public void visitChildAtExit(int node, int child, boolean onStack) {
        tc.or(node, child);
      }
      
      public Object result() {
        return tc;
      }
      
    };
    BitSet finished = new BitSet();
    Stack visitStack = new Stack();
    IntegerStack valueStack = new IntegerStack();
    v.init();
    // Every vertex is tried as a start, and the finished set is shared across the calls.
    for (int i = 0; i < size; ++i) {
      dfs(v, visitStack, valueStack, finished, i);
    }
    BitSetArray tc = (BitSetArray)v.result();
    log("calculate reachability");
    reach = new int[size];

    WeakHashMap cachedSums = new WeakHashMap();
    for (int i = 0; i < size; ++i) {
      if (ignoreNode(i))
        continue;
      // Only when sizes count does reach start with the vertex's own size; otherwise it holds just
      // the bits in its row.
      if (exact || sizeMatters)
        reach[i] = vertexSizes.get(i);
      reach[i] += calculateReach(i, tc, cachedSums, vertexSizes);
      if (i % logFreq == 0)
        log("done " + i);
    }
    
  }
  
  /**
   * A single dfs from vertex 0 that frees each row as soon as it is no longer needed.
   * parentsVisited starts at each vertex's parent count and drops each time a parent absorbs that
   * vertex's row. When it reaches zero, no other vertex will read the row again, so it is cleared
   * to bound memory.
   */
  void transitiveClosureOnlyMedium() {
    log("set up parent counts");
    final int[] parentsVisited = new int[size];
    reach = new int[size];
    
    WeakHashMap cachedSums = new WeakHashMap();
    
    for (int i = 0; i < size; ++i)
      parentsVisited[i] = parents.numberOfElements(i);
    
    log("calculate reachability");
    dfs(new Visitor() {
      
      BitSetArray tc = new BitSetArray(size, "transitiveClosure", true, maxmedium);
      int done;

      int size() {
        // Rough byte estimate for logging: four bytes per int in parentsVisited plus the bit rows.
        return (parentsVisited.length << 2) + tc.totalMemory();
      }


      public void enterNode(int node, int depth) {
        if (done++ % logFreq == 0)
          log("done " + done + " at depth " + depth + " memory usage " + size());
      }

      boolean ignoreDownEdges() {
        return true;
      }
      
      public void visitChildAtExit(int node, int child, boolean onStack) {
        tc.set(node, child); // add direct neighbours
        // A child still on the stack has an unfinished row, so only its direct edge is taken.
        if (!onStack)
          tc.or(node, child); // add reachable neighbours
        if (--parentsVisited[child] == 0)
          tc.clearAll(child); // save wasted storage
        Base.Assert(parentsVisited[child] >= 0);
      }
      
      public void exitNode(int node) {
        if (exact || sizeMatters)
          reach[node] = vertexSizes.get(node);
        // By exitNode, every child's row has been merged into this node's row, so the row is
        // complete when its reach is computed.
        reach[node] += calculateReach(node, tc, cachedSums, vertexSizes);
      }
      

    }, 0);
    
    log("finished!");

  }
  
  /**
   * Turns a vertex's row into a total. When sizes count, the row is read as runs of consecutive
   * set bits, each packed into a long with the lower end in the high 32 bits and the upper end in
   * the low 32 bits. For example, (5L << 32) | 9 gives lower 5 and upper 9 and adds the sizes of
   * vertices 5 to 9. Otherwise the result is simply the number of set bits.
   */
  int calculateReach(int node, BitSetArray tc, WeakHashMap cachedSums, IntegerArray vertexSizes) {
    int total = 0;
    if (!tc.isEmpty(node)) {
      if (exact || sizeMatters) {
        IntPairEnumeration ipe = tc.intPairs(node);
        while (ipe.hasMoreElements()) {
          long currentRange = ipe.nextIntPair();
          final int lower = (int)(currentRange >> 32);
          final int upper = (int)currentRange;
          Assert(upper >= lower);
          // The test holds for runs of at most pairlimit vertices; if pairlimit were 8, the run
          // 10..17 would be summed inline and 10..18 would go through the cache.
          if (upper < lower + pairlimit) {
            int sum = 0;
            for (int i = lower;i <= upper;i++) {
              sum += vertexSizes.get(i);
            }
            total += sum;
            continue;
          }
          // Longer range sums are memoised by interval; the weak cache may drop entries at
          // any garbage collection, in which case the sum is recomputed.
          Interval lookup = new Interval(lower, upper);
          Integer rangeSum = (Integer)cachedSums.get(lookup);
          if (rangeSum == null) {
            int sum = 0;
            for (int i = lower;i <= upper;i++) {
              sum += vertexSizes.get(i);
            }
            rangeSum = new Integer(sum);
            cachedSums.put(lookup, rangeSum);
          }
          total += rangeSum.intValue();
        }
      }
      else
        total = tc.numberOfElements(node);
    }
    return total;
  }
  
  /**
   * Runs one full search from each vertex and counts every vertex entered, the start included. It
   * holds no closure rows, but its time grows with vertices times edges.
   */
  void transitiveClosureSlow() {
    reach = new int[size];
    for (int i = 0; i < size; ++i) {
      if (ignoreNode(i))
        continue;
      Integer reachables = (Integer)dfs(new Visitor() {
        
        int r;

        public void enterNode(int node, int depth) {
          if (!exact && !sizeMatters)
            ++r;
          else
            r += vertexSizes.get(node);
        }
        
        public Object result() {
          return new Integer(r);
        }
        
      }, i);
      reach[i] = reachables.intValue();
      if (i % logFreq == 0)
        log("done " + i);
    }
  }
  
  /**
   * Three passes that skip whole self-contained subtrees. Pass one numbers entry, child-touch and
   * exit events with one counter. Pass two marks as non-branch any vertex whose subtree reaches a
   * vertex entered before it or touched after it exited. Each branch vertex gets the total of its
   * subtree. Pass three searches from each vertex but stops at branch vertices and adds their
   * stored total instead.
   */
  void transitiveClosureSlowish() {
    int[] before = new int[size];
    log("done before alloc");
    int[] after = new int[size];
    int[] touch = new int[size];
    log("done after alloc");
    int[] branchCount = new int[size];
    log("done count alloc");
    boolean[] isNotBranch = new boolean[size];
    log("done allocs");
    dfs(new Visitor() {
      
      int cnt = 0;

      public void enterNode(int node, int depth) {
        // Entry, touch and exit share one counter, so comparing any two of these numbers gives the
        // order of those events.
        before[node] = ++cnt;
      }
      
      public void visitChild(int node, int child, boolean onStack, int depth) {
        touch[child] = ++cnt;
      }
      
      public void exitNode(int node) {
        after[node] = ++cnt;
      }
      
    }, 0);
    log("done first dfs");

    dfs(new Visitor() {
      
      int[] enterCount = new int[size];
      int cnt = 0;

      public void enterNode(int node, int depth) {
        enterCount[node] = cnt;
        if (!exact && !sizeMatters)
          ++cnt;
        else
          cnt += vertexSizes.get(node);
      }
      
      // before is lowered and touch raised on the parent, so the extremes travel upward and every
      // ancestor of an escaping edge is marked as well.
      void visitChild(int parent, int child) {
        if (before[child] < before[parent]) {
          isNotBranch[parent] = true;
          before[parent] = before[child];
        }
        if (touch[child] > after[parent]) {
          isNotBranch[parent] = true;
          touch[parent] = touch[child];
        }
      }

      public void visitChild(int node, int child, boolean onStack, int depth) {
        visitChild(node, child);
      }
      
      public void visitChildAtExit(int node, int child, boolean onStack) {
        visitChild(node, child);
      }
      
      public void exitNode(int node) {
        if (!isNotBranch[node])
          branchCount[node] = cnt - enterCount[node];
      }
      
    }, 0);
    log("done second dfs");

    reach = new int[size];
    for (int i = 0; i < size; ++i) {
      if (ignoreNode(i))
        continue;
      Integer reachables = (Integer)dfs(new Visitor() {

        int r = 0;

        public void enterNode(int node, int depth) {
          if (!isNotBranch[node])
            r += branchCount[node];
          else
            if (!exact && !sizeMatters)
              ++r;
            else
              r += vertexSizes.get(node);
        }
        
        public void exitNode(int node) {
        }
        
        public boolean continueSearch(int node, int child) {
          // Descent continues only through non-branch vertices; a branch vertex contributes
          // branchCount on entry instead of being searched.
          return isNotBranch[node];
        }

        public Object result() {
          return new Integer(r);
        }
        
      }, i);
      reach[i] = reachables.intValue();
      if (i % logFreq == 0)
        log("done " + i);
    }
  }

  /**
   * A complex vertex has zero or more than one parent; the single-parent vertices below a complex
   * vertex form a tree whose size is summed into one complexSizes entry. complexCountStack holds a
   * running size for each open complex vertex. childCounts keeps that running size at each
   * vertex's entry, so the difference at exit is the vertex's own subtree size. The tc rows hold
   * complex ids only, and reach is the subtree size plus the complexSizes of every reachable
   * complex id.
   */
  void transitiveClosureReallyFast() {
    // complex vertices are those with other than exactly one parent
    BitSet isComplex = new BitSet();
    IntegerStack complexCountStack = new IntegerStack();
    IntegerArray complexSizes = new IntegerArray();
    IntegerStack complexStack = new IntegerStack();
    WeakHashMap cachedSums = new WeakHashMap();

    BitSetArray tc = new BitSetArray(size, "transitiveClosure", true, maxmedium);
    IntegerStack childCounts = new IntegerStack();
    int[] id = new int[size];
    reach = new int[size];
    int complexCount = 0;
    for (int i = 0; i < size; ++i) {
      if (parents.numberOfElements(i) != 1) {
        isComplex.set(i);
        ++complexCount;
      }
    }
    log("total nodes " + size + " of which " + complexCount + " are complex");
    BitSet isFinished = new BitSet();
    childId = size - 1;
    for (int i = 0; i < size; ++i) {
      // Starts are vertex 0 and unmarked vertices; a start already finished by an earlier search
      // is skipped.
      if (i != 0 && isNotRoot.get(i))
        continue;
      if (isFinished.get(i))
        continue;
      dfs(new Visitor() {
        int lastComplex;
        int done;
 
        int size() {
          return (complexStack.size() + id.length + complexSizes.size() + childCounts.size() + complexCountStack.size() << 2) + tc.totalMemory();
        }

        public void enterNode(int node, int depth) {
          if (done++ % logFreq == 0)
            log("done " + done + " at depth " + depth + " memory usage " + size());
          if (isComplex.get(node)) {
            id[node] = complexSizes.size();
            complexSizes.add(0);
            complexStack.push(id[node]);
            complexCountStack.push(0);
          }
          else
            id[node] = childId--;
          // An accumulator exists only once a complex vertex has been entered at or above this
          // vertex; a start with zero or several parents opens one itself.
          if (complexCountStack.size() == 0) {
System.out.println("warning: bad complex count at depth " + depth);
          }
          int stackTop = complexCountStack.peek();
          int nodeSize = !exact && !sizeMatters ? 1 : vertexSizes.get(node);
          complexCountStack.put(stackTop + nodeSize);
          childCounts.push(stackTop);
        }
        
        public void visitChildAtExit(int node, int child, boolean onStack) {
          if (isComplex.get(child)) {
            // A complex child and everything it reaches are credited to the innermost open complex
            // vertex, and also to node when node has a single parent.
            tc.set(complexStack.peek(), id[child]);
            tc.or(complexStack.peek(), id[child]);
            if (!isComplex.get(node)) {
              tc.set(id[node], id[child]);
              tc.or(id[node], id[child]);
            }
          }
          else {
            if (!isComplex.get(node))
              tc.or(id[node], id[child]);
            // A single-parent child's row is read only by its one parent, so it is cleared once
            // merged.
            tc.clearAll(id[child]);
          }
        }
        
        public void exitNode(int node) {
          // If the running size was 10 when this vertex was entered and is 17 now, the subtree
          // below and including it has size 7.
          int nodeSize = complexCountStack.peek() - childCounts.pop();      

          if (isComplex.get(node)) {
            complexStack.pop();
            complexCountStack.pop();
            lastComplex = node;
            // A complex vertex's total is fixed at exit, after all its single-parent descendants
            // have been added, and before any later vertex reads it through tc.
            complexSizes.put(id[node], nodeSize);
          }

          reach[node] = nodeSize;
          IntEnumeration complexIds = tc.elements(id[node]);
          while (complexIds.hasMoreElements())
            reach[node] += complexSizes.get(complexIds.nextInt());
        }

      }, i, isFinished);
    }
  }

  void oldtransitiveClosureReallyFast() {
    BitSet isComplex = new BitSet();
    IntegerStack complexStack = new IntegerStack();
    IntegerStack complexCountStack = new IntegerStack();
    BitSetArray complexChildren = new BitSetArray(size, "complexChildren", true, maxmedium);
    BitSetArray tc = new BitSetArray(size, "transitiveClosure", true, maxmedium);
    int[] childCounts = new int[size];
    // One-element and small arrays let the anonymous Visitor update these values, since captured
    // locals cannot be reassigned.
    int[] last1 = new int[1];
    int[] last2 = new int[2];
    int[] last3 = new int[3];
    int[] last1count = new int[1];
    int[] last2count = new int[1];
    int[] last3count = new int[1];
    reach = new int[size];
    int complexCount = 0;
    for (int i = 0; i < size; ++i) {
      if (parents.numberOfElements(i) != 1) {
        isComplex.set(i);
        ++complexCount;
      }
    }
    log("total nodes " + size + " of which " + complexCount + " are complex");
    BitSet isFinished = new BitSet();
    for (int i = 0; i < size; ++i) {
      if (i != 0 && isNotRoot.get(i))
        continue;
      dfs(new Visitor() {
        int lastComplex;
        int done;
 
        int size() {
          return (childCounts.length + complexStack.size() + complexCountStack.size() << 2) + complexChildren.totalMemory() + tc.totalMemory();
        }

        public void enterNode(int node, int depth) {
          if (done++ % logFreq == 0)
            log("done " + done + " at depth " + depth + " memory usage " + size());
          if (isComplex.get(node)) {
            complexStack.push(node);
            complexCountStack.push(0);
          }
          int stackTop = complexCountStack.peek();
          int nodeSize = !exact && !sizeMatters ? 1 : vertexSizes.get(node);
          complexCountStack.put(stackTop + nodeSize);
          childCounts[node] = stackTop;
        }
        
        public void visitChildAtExit(int node, int child, boolean onStack) {
          if (isComplex.get(child)) {
            tc.set(complexStack.peek(), child);
            tc.or(complexStack.peek(), child);
            complexChildren.set(node, child);
          }
          else
            complexChildren.or(node, child);
          complexChildren.clearAll(child);
        }
        
        public void exitNode(int node) {
          // Same difference as in the newer version: the running size now minus its value at
          // entry.
          childCounts[node] = complexCountStack.peek() - childCounts[node];      

          if (isComplex.get(node)) {
            complexStack.pop();
            complexCountStack.pop();
            lastComplex = node;
            complexChildren.clearAll(node);
          }
          if (isComplex.get(node)) {
            reach[node] = childCounts[node];
            IntEnumeration intEnum = tc.elements(node);
            while (intEnum.hasMoreElements()) {
              int i = intEnum.nextInt();
              reach[node] += childCounts[i];
            }
            return;
          }
          reach[node] = childCounts[node];

          // reuse the result of the previous vertex when its complex children match
          int size = complexChildren.cappedNumberOfElements(node);
          int c1 = -1;
          int c2 = -1;
          int c3 = -1;
          
          switch(size) {
          case 0:
            return;
          case 1:
            c1 = complexChildren.elementAt(node, 0);
            if (c1 == last1[0]) {
              reach[node] += last1count[0];
              return;
            }
            break;
          case 2:
            c1 = complexChildren.elementAt(node, 0);
            c2 = complexChildren.elementAt(node, 1);
            if (c1 == last2[0] && c2 == last2[1]) {
              reach[node] += last2count[0];
              return;
            }
            break; 
          case 3:
            c1 = complexChildren.elementAt(node, 0);
            c2 = complexChildren.elementAt(node, 1);
            c3 = complexChildren.elementAt(node, 2);
            if (c1 == last3[0] && c2 == last3[1] && c3 == last3[2]) {
              reach[node] += last3count[0];
              return;
            }
            break;
          }
          IntEnumeration intEnum = complexChildren.elements(node);
          while (intEnum.hasMoreElements()) {
            int i = intEnum.nextInt();
            tc.set(node, i);
            tc.or(node, i);
          }
          intEnum = tc.elements(node);
          while (intEnum.hasMoreElements()) {
            int i = intEnum.nextInt();
            reach[node] += childCounts[i];
          }
          
          switch(size) {
          case 1:
            last1[0] = c1;
            // The remembered amount leaves out this vertex's own subtree, so it can be added to
            // another vertex that has the same complex children.
            last1count[0] = reach[node] - childCounts[node];
            break;
          case 2:
            last2[0] = c1;
            last2[1] = c2;
            last2count[0] = reach[node] - childCounts[node];
            break; 
          case 3:
            last3[0] = c1;
            last3[1] = c2;
            last3[2] = c3;
            last3count[0] = reach[node] - childCounts[node];
            break;
          }
          
          // The row of a single-parent vertex is needed only for its own reach, so it is freed at
          // once.
          tc.clearAll(node);
        }

      }, i, isFinished);
    }
  }
  
  /**
   * Interval-based transitive closure.
   */
  void transitiveClosureInterval() {
    BitSetArray tc = new BitSetArray(size, "transitiveClosure", true, maxmedium);
    
    // post holds postorder numbers, and index holds the smallest number reachable through edges to
    // vertices still on the stack.
    int[] post = new int[size];
    int[] index = new int[size];
    reach = new int[size];
    BitSet isFinished = new BitSet();
    
    // pass 1: do dfs to collect post[] and index[]
    for (int i = 0; i < size; ++i) {
      if (i != 0 && isNotRoot.get(i))
        continue;
      dfs(new Visitor() {
      
        int done, p;
        
        int size() {
          return (post.length + index.length << 2) + tc.totalMemory();
        }
        
        public void enterNode(int node, int depth) {
          // MAX_VALUE marks no number yet, so any child or post value replaces it.
          index[node] = Integer.MAX_VALUE;
        }
        
        public void visitChild(int node, int child, boolean onStack, int depth) {
          if (!onStack)
            return;
          if (index[child] < index[node])
            index[node] = index[child];
        }
      
        public void exitNode(int node) {
          post[node] = ++p;
          if (post[node] < index[node])
            index[node] = post[node];
        }
        
      }, i, isFinished);
    }
    log("done first phase");
    
    // The first pass marked vertices finished, so the set is reset for the second pass to visit
    // them again.
    isFinished.clear();
    for (int i = 0; i < size; ++i) {
      if (i != 0 && isNotRoot.get(i))
        continue;
      dfs(new Visitor() {
      
        int done, p;
        
        int size() {
          return (post.length + index.length << 2) + tc.totalMemory();
        }
        
        public void enterNode(int node, int depth) {
          if (done++ % logFreq == 0)
            log("done " + done + " at depth " + depth + " memory usage " + size());
          // Each vertex starts with its own span from index to post as a range in its row.
          tc.set(node, index[node], post[node]);
        }

        public void visitChildAtExit(int node, int child, boolean onStack) {
          // A child's span lying inside the node's span adds nothing, so it is skipped.
          if (index[child] >= index[node] && post[child] <= post[node])
            return;
          tc.set(node, index[child], post[child]);
        }
      
      }, i, isFinished);
    }
    log("finished second phase");
  }
  
  void transitiveClosure() {
    // The first flag that is set wins, checked in this order; transitiveClosureFast runs when none
    // is set.
    log("begin transitiveClosure");
    if (onlymedium) {
      transitiveClosureOnlyMedium();
    }
    else if (useinterval) {
      transitiveClosureInterval();
    }
    else if (usecomplex) {
      transitiveClosureReallyFast();
    }
    else if (usebranches) {
      transitiveClosureSlowish();
    }
    else if (uselessmemory) {
      transitiveClosureSlow();
    }
    else {
      transitiveClosureFast();
    }
    log("end transitiveClosure");    
  }

}
