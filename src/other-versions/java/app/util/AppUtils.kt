package app.util

// Members of app.util.AppUtils (src/main/java/app/util/AppUtils.kt) that nothing calls and that stand on library
// internals with no public equivalent (ads, Tasks, channels, components, lazy internals); kept here unchanged, out
// of the build.

import adclient.AdInfoParcel
import adclient.AdRequestInfo
import adclient.ClientSingletons
import android.util.Pair
import async.Resumable
import channels.ChannelDefaults
import channels.OverflowChannel
import channels.OverflowPolicy
import channels.QueueChannel
import com.google.android.gms.internal.ads.O7
import com.google.android.gms.internal.ads.Sq
import com.google.android.gms.internal.ads.Td
import com.google.android.gms.internal.ads.Zq
import com.google.android.gms.internal.ads.ul
import components.ComponentNode
import components.ComponentSpec
import components.CycleException
import components.DependencyKey
import components.DependencySpec
import components.ServiceType
import coroutines.Intercepts
import executors.DirectExecutor
import functions.Producer
import kotlin.jvm.internal.l_2
import lang.LazyValue
import lang.Uninitialized
import lang.UnsafeLazy
import listeners.ContinuationListener
import logging.AdLog
import suspension.CancellableWaiter
import tasks.CompletionListener
import tasks.TaskCompleteListener
import tasks.TaskImpl
import java.io.IOException
import java.io.StringWriter
import java.util.Arrays
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor

abstract class AppUtils {

	companion object {
		/**
		* Returns the query info type stored in the request extras, or "unspecified" when
		* there is no request or no extras.
		*/
		@JvmStatic
		fun getQueryInfoType(queryInfo: AdRequestInfo?): String? {
			if (queryInfo != null) {
				val bundle = queryInfo.extras
				if (bundle != null) {
					// Returns null, not "unspecified", when extras exist but lack the key.
					return bundle.getString("query_info_type")
				}
			}
			return "unspecified"
		}

		@JvmStatic
		fun postIfEnabled(receiver: ul, type: String, vararg params: Pair<String, String>) {
			// The flag is read on the calling thread, and the post itself runs on the executor.
			if (!(ClientSingletons.instance.flagRegistry.a(O7.T6) as Boolean)) {
				return
			}
			Td.a.execute(PostRunnable(receiver, type, params, 26))
		}

		@JvmStatic
		fun getRequestKind(request: Zq): Int {
			// Flag r takes precedence and yields 2 whatever the request info holds. Otherwise:
			// both fields present gives 5, only adInfo gives 3, only requestString gives 4,
			// neither gives 1.
			return if (request.r) {
				2
			} else {
				val queryInfo: AdRequestInfo = request.d
				val bidResponse: AdInfoParcel? = queryInfo.adInfo
				val queryId: String? = queryInfo.requestString
				if (bidResponse != null && queryId != null) {
					5
				} else if (bidResponse != null) {
					3
				} else if (queryId != null) {
					4
				} else {
					1
				}
			}
		}

		/**
		* Writes the value as a JSON string. Returns null when the value is null or
		* cannot be written.
		*/
		@JvmStatic
		fun toJsonString(psv: Sq?): String? {
			if (psv == null) {
				return null
			}
			val s = StringWriter()
			try {
				val jsonWriter = JsonWriter(s)
				writeJsonValue(jsonWriter, psv)
				// Closing completes the document. Only then is the writer's text returned.
				jsonWriter.close()
			} catch (e: IOException) {
				AdLog.error("Error when writing JSON.", e)
				return null
			}
			return s.toString()
		}

		/** Writes json value to json writer. When an error occurs, IOException is thrown.  */
		@JvmStatic
		@Throws(IOException::class)
		fun writeJsonValue(writer: JsonWriter, jsonValue: Any?) {
			if (jsonValue == null) {
				writer.nullValue()
			} else if (jsonValue is Number) {
				writer.value(jsonValue as Number?)
			} else if (jsonValue is Boolean) {
				writer.value((jsonValue as Boolean))
			} else if (jsonValue is String) {
				writer.value(jsonValue as String?)
			} else if (jsonValue is Sq) {
				writeJsonObject(writer, (jsonValue as Sq).d)
			} else if (jsonValue is Map<*, *>) {
				writer.beginObject()
				for (entry in jsonValue.entries) {
					val key = entry.key
					// Entries whose key is not a String are skipped without writing anything.
					if (key is String) {
						val jsonObject = entry.value
						writeJsonValue(writer.name(key), jsonObject)
					}
				}
				writer.endObject()
			} else if (jsonValue is List<*>) {
				writer.beginArray()
				for (o in jsonValue) {
					writeJsonValue(writer, o)
				}
				writer.endArray()
			} else {
				// Unsupported types are written as JSON null rather than failing.
				writer.nullValue()
			}
		}

		/**
		* Creates a channel for the given capacity and overflow policy.
		*
		* @param capacity -2 for the default buffer size, -1 for a conflated channel, 0 for a
		* rendezvous channel, [Int.MAX_VALUE] for an unlimited one, otherwise the buffer size.
		* @param defaultsMask when bit 2 is set, [bufferOverflow] is replaced by SUSPEND.
		* @param bufferOverflow the overflow policy.
		*/
		@JvmStatic
		fun createChannel(
			capacity: Int,
			defaultsMask: Int,
			bufferOverflow: OverflowPolicy?,
		): QueueChannel {
			var bufferOverflow = bufferOverflow
			val defaultOverflow = OverflowPolicy.SUSPEND
			// The mask is applied before the capacity check, so with bit 2 set a conflated channel
			// (-1) never throws.
			if ((defaultsMask and 2) != 0) {
				bufferOverflow = defaultOverflow
			}
			return when (capacity) {
				-2 -> if (bufferOverflow == defaultOverflow) {
					QueueChannel(ChannelDefaults.DEFAULT_CAPACITY)
				} else {
					// A non-suspending policy needs a buffer to act on, so the default capacity
					// becomes a one-slot buffer with that policy.
					OverflowChannel(1, bufferOverflow)
				}
				-1 -> {
					if (bufferOverflow != defaultOverflow) {
						throw IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow")
					}
					OverflowChannel(1, OverflowPolicy.DROP_OLDEST)
				}
				0 -> if (bufferOverflow == defaultOverflow) {
					QueueChannel(0)
				} else {
					// A rendezvous channel has no buffer to drop from, so a non-suspending policy
					// turns it into a one-slot buffer.
					OverflowChannel(1, bufferOverflow)
				}
				// An unlimited buffer never overflows, so the policy is ignored here.
				Int.MAX_VALUE -> QueueChannel(Int.MAX_VALUE)
				else -> if (bufferOverflow == defaultOverflow) {
					QueueChannel(capacity)
				} else {
					OverflowChannel(capacity, bufferOverflow)
				}
			}
		}

		/**
		* Returns the result of a completed task. Otherwise registers a listener that resumes
		* the given continuation when the task completes, and returns the waiter's result.
		*/
		@JvmStatic
		fun awaitTask(task: TaskImpl, continuation: Resumable): Any? {
			if (task.isComplete()) {
				// A stored exception takes precedence over the cancelled flag.
				val exception: Exception? = task.getException()
				if (exception != null) {
					throw exception
				} else {
					if (task.canceled) {
						throw CancellationException("Task $task was cancelled normally.")
					}
					return task.getResult()
				}
			}
			val cancellable = CancellableWaiter(1, Intercepts.intercepted(continuation))
			cancellable.initCancellability()
			// The listener runs on whichever thread completes the task.
			val executor: Executor = DirectExecutor.INSTANCE
			val listener: TaskCompleteListener = ContinuationListener(cancellable)
			task.listenerQueue.add(CompletionListener(executor, listener))
			task.flushIfComplete()
			return cancellable.getResult()
		}

		/**
		* Links the components to the providers of their dependencies and throws when a type has
		* several direct providers or when the links form a cycle.
		*
		* @param graph the components to check
		* @exception IllegalArgumentException Thrown when multiple components provide the same type
		* @exception CycleException Thrown when a cycle is present in [graph]
		*/
		@JvmStatic
		@Throws(CycleException::class)
		fun sortDependencies(graph: ArrayList<ComponentSpec>) {
			// Kahn-style check: a node can be removed once nothing depends on it any more. If
			// every node gets removed there is no cycle; nodes that are never removed lie on or
			// behind a cycle.
			val allNodes = graph.size
			val loadingMap: HashMap<DependencyKey, HashSet<ComponentNode>> = HashMap(allNodes)
			//
			// build an interface -> provider graph
			//
			for (job in graph) {
				val node = ComponentNode(job)
				for (iter in job.providedTypes as Set<ServiceType>) {
					// Direct providers (type 0) and other providers are kept under different keys,
					// so a direct and a non-direct provider of the same type never conflict.
					val isDirect: Boolean = job.type == 0
					val requiredDependency = DependencyKey(iter, !isDirect)
					if (!loadingMap.containsKey(requiredDependency)) {
						loadingMap[requiredDependency] = HashSet()
					}
					val providers: HashSet<ComponentNode> = loadingMap[requiredDependency]!!
					// Only a second direct provider of a type is rejected. Any number of
					// non-direct providers may share a key.
					if (providers.isNotEmpty() && isDirect) {
						throw IllegalArgumentException("Multiple components provide $iter.")
					}
					providers.add(node)
				}
			}
			//
			// link every node to the providers of its directly injected dependencies
			//
			for (entry in loadingMap.values) {
				for (start in entry) {
					for (edge in start.spec.dependencies as Set<DependencySpec>) {
						// Only dependencies with injection 0 create edges. Other dependencies are
						// never linked, so they cannot take part in a reported cycle.
						if (edge.injection == 0) {
							// A dependency of kind 2 is matched only against non-direct providers,
							// and any other kind only against direct ones.
							val requiredDependency = DependencyKey(edge.serviceType, edge.kind == 2)
							// A dependency with no provider in the graph is skipped without error.
							if (loadingMap.containsKey(requiredDependency)) {
								val requiredDpIterator: Iterator<ComponentNode> = loadingMap[requiredDependency]!!.iterator()
								while (requiredDpIterator.hasNext()) {
									val end = requiredDpIterator.next()
									start.dependencies.add(end)
									end.dependents.add(start)
								}
							}
						}
					}
				}
			}
			val allNodesSet: HashSet<ComponentNode> = HashSet()
			for (entry in loadingMap.values) {
				allNodesSet.addAll(entry)
			}
			// These are the starting points. A node with no dependents can be visited first
			// because nothing has to wait for it.
			val zeroLinkNodes: HashSet<ComponentNode> = HashSet()
			for (entry in allNodesSet) {
				if (entry.dependents.isEmpty()) {
					zeroLinkNodes.add(entry)
				}
			}
			var visitedNodesCount = 0
			while (!zeroLinkNodes.isEmpty()) {
				val node = zeroLinkNodes.iterator().next()
				zeroLinkNodes.remove(node)
				visitedNodesCount += 1
				for (edge in node.dependencies as Set<ComponentNode>) {
					// Removing the visited node as a dependent may leave this provider with no
					// dependents, which makes it ready to visit.
					edge.dependents.remove(node)
					if (edge.dependents.isEmpty()) {
						zeroLinkNodes.add(edge)
					}
				}
			}
			if (visitedNodesCount == graph.size) {
				return
			}
			val cyclicDependencies: ArrayList<ComponentSpec> = ArrayList()
			for (entry in allNodesSet) {
				// After the peeling loop, only unvisited nodes can still have dependents. Those
				// that also still have dependencies are the ones reported.
				if (!entry.dependents.isEmpty() && !entry.dependencies.isEmpty()) {
					cyclicDependencies.add(entry.spec)
				}
			}
			throw CycleException("Dependency cycle detected: " + Arrays.toString(cyclicDependencies.toTypedArray()))
		}

		@JvmStatic
		fun createLazy(initializer: Producer): LazyValue {
			val unsafeLazy = UnsafeLazy()
			unsafeLazy.initializer = initializer as l_2
			unsafeLazy.state = Uninitialized.INSTANCE
			return unsafeLazy
		}

	}
}
