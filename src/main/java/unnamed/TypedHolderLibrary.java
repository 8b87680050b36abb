package unnamed;

import it.mimedex.iriday.ActivityEndType;

/**
 * The library part of the mixed class TypedHolder (decompiled library internals under a made-up name that
 * nothing in the app calls), moved here verbatim out of the build; TypedHolder keeps the app's part.
 */
final class TypedHolderLibrary {

	@Override
	public final Object processResult(PendingTask task) {
		MessengerRpc rpc = (MessengerRpc) this.first;
		Bundle request = (Bundle) this.second;
		if (!task.isSuccessful()) {
			return task;
		} else {
			Bundle result = (Bundle) task.getResult();
			// A failed task passes straight through. The request is sent again through rpc only
			// when the result bundle holds "google.messenger"; any other result returns the
			// original task.
			return result != null && result.containsKey("google.messenger") ? rpc.send(request).onSuccessTask(TaskExecutorHolder.immediate, EdgeTreatment.continuation) : task;
		}
	}

	}

	public final void encodeValue(Object value, ByteArrayOutputStream stream) throws IOException {
		HashMap encoders = (HashMap) this.first;
		EncoderContext context = new EncoderContext(stream, encoders, (HashMap) this.second);
		// The lookup uses the exact runtime class, so a subclass of a registered type has no
		// encoder and throws EncodingException. A null value throws NullPointerException here.
		Encoder encoder = (ObjectEncoder) encoders.get(value.getClass());
		if (encoder != null) {
			encoder.encode(value, context);
		} else {
			throw new EncodingException((new StringBuilder(15)).append("No encoder for ").append(String.valueOf(value.getClass())).toString());
		}
	}

	/**
	 * Walks children from `from` toward `to`, never visiting `to` itself; from == to returns null.
	 * The first preferred match returns at once. Otherwise the last child that passes the
	 * acceptable test wins.
	 */
	public final View findFocusable(int from, int to, int preferredFlags, int acceptableFlags) {
		BoundFlags flags = (BoundFlags) this.second;
		BoundsCallback callback = (BoundsCallback) this.first;
		int parentStart = callback.getParentStart();
		int parentEnd = callback.getParentEnd();
		int step = to > from ? 1 : -1;
		View acceptable = null;

		while (from != to) {
			View child = callback.getChildAt(from);
			int childStart = callback.getChildStart(child);
			int childEnd = callback.getChildEnd(child);
			// The single BoundFlags is overwritten for every child, so nothing from the previous
			// child carries over.
			flags.parentStart = parentStart;
			flags.parentEnd = parentEnd;
			flags.childStart = childStart;
			flags.childEnd = childEnd;
			// A zero flag set skips that test entirely.
			if (preferredFlags != 0) {
				flags.flags = preferredFlags;
				if (flags.matches()) {
					return child;
				}
			}

			if (acceptableFlags != 0) {
				flags.flags = acceptableFlags;
				if (flags.matches()) {
					acceptable = child;
				}
			}

			from += step;
		}

		return acceptable;

	/**
	 * Returns each tag once for the given work spec id, or an empty list when no rows match.
	 */
	public final ArrayList queryTags(String workSpecId) {
		RoomQuery query = RoomQuery.acquire("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1);
		query.bind(workSpecId, 1);
		WorkDatabase database = (WorkDatabase_Impl) this.first;
		database.b();
		Cursor cursor = CornerTreatment.query(database, query, false);

		ArrayList tags;
		try {
			tags = new ArrayList(cursor.getCount());

			while (cursor.moveToNext()) {
				tags.add(cursor.getString(0));
			}
		} finally {
			// The cursor and the query are both released even when reading a row throws.
			cursor.close();
			query.release();
		}

		return tags;
	}

	/**
	 * True only for a stored Boolean.TRUE; a missing pair or a stored false both give false.
	 */
	public final boolean containsPair(int first, int second) {
		return Boolean.TRUE.equals(((HashMap) ((SettingsStore) this.first).values).get(new IntPair(first, second)));
	}

	/**
	 * Uses the same shared BoundFlags as findFocusable, with one fixed flag set instead of
	 * caller-supplied ones.
	 */
	public final boolean isFullyVisible(View view) {
		BoundFlags flags = (BoundFlags) this.second;
		BoundsCallback callback = (BoundsCallback) this.first;
		int parentStart = callback.getParentStart();
		int parentEnd = callback.getParentEnd();
		int childStart = callback.getChildStart(view);
		int childEnd = callback.getChildEnd(view);
		flags.parentStart = parentStart;
		flags.parentEnd = parentEnd;
		flags.childStart = childStart;
		flags.childEnd = childEnd;
		flags.flags = 24579;
		return flags.matches();
	}

	/**
	 * Runs when the task completes and removes the entry that FeatureWriteCall.onResult put into
	 * the pending map.
	 */
	@Override
	public final void removeEntry(PendingTask task) {
		((Map) ((ActivityInProgressHeader) this.second).pendingSources).remove((TaskSource) this.first);
	}


		case 21: {
			InsetsValue lower = (InsetsValue) this.first;
			InsetsValue upper = (InsetsValue) this.second;
			return (new StringBuilder(36)).append("Bounds{lower=").append(String.valueOf(lower)).append(" upper=").append(String.valueOf(upper)).append("}").toString();
		}

	}

	public final void setContentPadding(int left, int top, int right, int bottom) {
		CardView cardView = (CardView) this.second;
		cardView.e.set(left, top, right, bottom);
		Rect padding = cardView.d;
		// Each side passed on is the requested padding plus the matching side of cardView.d, e.g.
		// 4 + 8 = 12.
		CardView.a(cardView, padding.left + left, padding.top + top, padding.right + right, padding.bottom + bottom);
	}

	public final void setFlag(boolean enabled) {
		EmojiTextWatcher watcher = (EmojiTextWatcher) ((ArticleInfo) ((ItemCallback) this.second).helper).watcher;
		// Does nothing when the flag already has the requested value.
		if (watcher.enabled != enabled) {
			watcher.enabled = enabled;
			if (enabled) {
				ContinuationSupport.fail();
				throw null;
			}
		}
	}

	public final void loadAttributes(AttributeSet attrs, int defStyleAttr) {
		TypedArray array = ((EditText) this.first).getContext().obtainStyledAttributes(attrs, StyleableIds.editTextAttrs, defStyleAttr, 0);
		boolean enabled;
		try {
			// If attribute 14 is absent, the flag defaults to true.
			enabled = array.hasValue(14) ? array.getBoolean(14, true) : true;
		} finally {
			// The array is recycled before setFlag runs, including when reading it throws.
			array.recycle();
		}
		this.setFlag(enabled);
	}

	/**
	 * Checks run in a fixed order, and the first one that applies decides the result: registered
	 * creators (exact type, then raw type), EnumSet/EnumMap, no-args constructor, default
	 * collection or map, explanatory failure, unsafe allocation.
	 */
	public final InstanceFactory createInstanceCreator(TypeToken token, boolean allowUnsafe) {
		Type type = token.getType();
		Class rawType = token.getRawType();
		Map creators = (Map) this.first;
		Object creator = creators.get(type);
		CollectionInstanceFactory collectionFactory = null;
		if (creator != null) {
			CreatorSupport.reject();
			return null;
		}

		if (creators.get(rawType) != null) {
			CreatorSupport.reject();
			return null;
		}

		// EnumSet is abstract and EnumMap has no no-args constructor, so both must be handled
		// before the constructor lookup.
		EnumInstanceFactory enumFactory;
		if (EnumSet.class.isAssignableFrom(rawType)) {
			enumFactory = new EnumInstanceFactory(type, (byte) 1);
		} else if (rawType == EnumMap.class) {
			enumFactory = new EnumInstanceFactory(type, (byte) 0);
		} else {
			enumFactory = null;
		}

		if (enumFactory != null) {
			return enumFactory;
		}

		AccessResult access = TaskBase.checkAccess((List) this.second);
		InstanceFactory factory = null;
		if (!Modifier.isAbstract(rawType.getModifiers())) {
			Constructor constructor;
			try {
				constructor = rawType.getDeclaredConstructor();
			} catch (NoSuchMethodException e) {
				constructor = null;
			}

			if (constructor != null) {
				AccessResult allow = AccessResult.ALLOW;
				// Fails when the checker denies access, or when BLOCK_ALL applies and the
				// constructor isn't public. Problems are returned as a FailingInstanceFactory
				// rather than thrown here.
				if (access != allow && (!ReflectionAccess.checker.canAccess(null, constructor)
						|| access == AccessResult.BLOCK_ALL && !Modifier.isPublic(constructor.getModifiers()))) {
					factory = new FailingInstanceFactory("Unable to invoke no-args constructor of " + rawType + "; constructor is not accessible and ReflectionAccessFilter does not permit making it accessible. Register an InstanceCreator or a TypeAdapter for this type, change the visibility of the constructor or adjust the access filter.", (byte) 0);
				} else {
					String failure = null;
					// Only full ALLOW tries setAccessible; any other access level uses the
					// constructor as it is.
					if (access == allow) {
						CornerTreatment accessor = ReflectionHelper.accessor;
						try {
							constructor.setAccessible(true);
						} catch (Exception e) {
							failure = "Failed making constructor '" + ReflectionHelper.constructorToString(constructor)
									+ "' accessible; either increase its visibility or write a custom InstanceCreator or TypeAdapter for its declaring type: "
									+ e.getMessage() + ReflectionHelper.troubleshootingSuffix(e);
						}
					}

					if (failure != null) {
						factory = new FailingInstanceFactory(failure, (byte) 0);
					} else {
						factory = new ReflectiveInstanceFactory(constructor, (byte) 1);
					}
				}
			}
		}

		if (factory != null) {
			return factory;
		}

		// Reached only for types without a usable no-args constructor, such as interfaces. The
		// first listed implementation the type can hold wins. List or Collection gives ArrayList,
		// Set gives LinkedHashSet, SortedSet gives TreeSet, Queue gives ArrayDeque. Map gives
		// LinkedHashMap, SortedMap gives TreeMap, ConcurrentMap gives ConcurrentHashMap.
		if (Collection.class.isAssignableFrom(rawType)) {
			if (rawType.isAssignableFrom(ArrayList.class)) {
				collectionFactory = new CollectionInstanceFactory((byte) 0);
			} else if (rawType.isAssignableFrom(LinkedHashSet.class)) {
				collectionFactory = new CollectionInstanceFactory((byte) 1);
			} else if (rawType.isAssignableFrom(TreeSet.class)) {
				collectionFactory = new CollectionInstanceFactory((byte) 2);
			} else if (rawType.isAssignableFrom(ArrayDeque.class)) {
				collectionFactory = new CollectionInstanceFactory((byte) 3);
			}
		} else if (Map.class.isAssignableFrom(rawType)) {
			if (rawType.isAssignableFrom(LinkedHashMap.class)) {
				collectionFactory = new CollectionInstanceFactory((byte) 4);
			} else if (rawType.isAssignableFrom(TreeMap.class)) {
				collectionFactory = new CollectionInstanceFactory((byte) 5);
			} else if (rawType.isAssignableFrom(ConcurrentHashMap.class)) {
				collectionFactory = new CollectionInstanceFactory((byte) 6);
			} else if (rawType.isAssignableFrom(ConcurrentSkipListMap.class)) {
				collectionFactory = new CollectionInstanceFactory((byte) 7);
			}
		}

		if (collectionFactory != null) {
			return collectionFactory;
		}

		// Interfaces and abstract classes get an explanatory failure before unsafe allocation is
		// considered.
		String message = describeUninstantiable(rawType);
		if (message != null) {
			return new FailingInstanceFactory(message, (byte) 0);
		}

		if (!allowUnsafe) {
			return new FailingInstanceFactory("Unable to create instance of " + rawType + "; Register an InstanceCreator or a TypeAdapter for this type.", (byte) 0);
		}

		// Unsafe allocation needs both allowUnsafe and ALLOW access.
		if (access != AccessResult.ALLOW) {
			return new FailingInstanceFactory("Unable to create instance of " + rawType + "; ReflectionAccessFilter does not permit using reflection or Unsafe. Register an InstanceCreator or a TypeAdapter for this type or adjust the access filter to allow using reflection.", (byte) 0);
		}

		return new ReflectiveInstanceFactory(rawType, (byte) 2);

	 * Steps are appended to the existing deque in the order they will run. Nothing clears the
	 * deque, so a second call appends another set.
	 */
	public final StepDispatcher collectOperations() {
		ArrayDeque steps = (ArrayDeque) this.second;
		OperationState state = (OperationState) this.first;
		ActivityEndType endType = state.endType;
		ArrayList machines = state.machines;
		ArticleStage stage = state.stage;
		// The branches depend on ActivityEndType ordinals 0, 1 and 2, so reordering those
		// constants changes which steps are built. Other ordinals add no steps.
		int ordinal = endType.ordinal();
		if (ordinal != 0) {
			if (ordinal != 1) {
				if (ordinal == 2) {
					if (Boolean.TRUE.equals(state.signature)) {
						steps.add(OperationStep.SIGNATURE);
					}

					ArrayList invalidGroups = state.invalidQualityGroups;
					// A failed quality-group check replaces every completion step, including
					// COMPLETE.
					if (invalidGroups != null && !invalidGroups.isEmpty()) {
						steps.add(OperationStep.QUALITY_CONTROL_GROUPS_VALIDITY_CHECK_FAIL);
					} else {
						if (state.datamatrixCheck.addOperation()) {
							steps.add(OperationStep.BASEL_DATAMATRIX_CHECK);
						}

						if (Boolean.TRUE.equals(state.qualityControls)) {
							steps.add(OperationStep.QUALITY_CONTROLS);
						}

						if (state.produceQuantity) {
							steps.add(OperationStep.PRODUCE_QUANTITY);
						}

						if (Boolean.TRUE.equals(state.labelPrint)) {
							steps.add(OperationStep.LABEL_PRINT);
						}

						steps.add(OperationStep.COMPLETE);
					}
				}
			} else {
				if (stage.multiUser) {
					if (machines.isEmpty()) {
						steps.add(OperationStep.MACHINE_SELECTION);
					}

					steps.add(OperationStep.OPTIONAL_END_TIME_SELECTION);
				}

				if (state.stopCausal == null) {
					steps.add(OperationStep.STOP_CAUSAL_SELECTION);
				}

				steps.add(OperationStep.PAUSE_STOP);
			}
		} else {
			if (stage.multiUser) {
				if (machines.isEmpty()) {
					steps.add(OperationStep.MACHINE_SELECTION);
				}

				steps.add(OperationStep.OPTIONAL_END_TIME_SELECTION);
			}

			steps.add(OperationStep.PAUSE_STOP);
			if (state.produceQuantity) {
				steps.add(OperationStep.PRODUCE_QUANTITY);
			}
		}

		StepDispatcher dispatcher = new StepDispatcher();
		dispatcher.state = state;
		dispatcher.steps = steps;
		return dispatcher;
	}

	/**
	 * Moves entries from start onward right by count and fills the gap with -1. For example, start
	 * 2 and count 3 move slot 2 to slot 5 and clear slots 2 to 4. Nothing happens when the array
	 * is null or start is past its end.
	 */
	public final void insertGap(int start, int count) {
		if (this.first != null) {
			if (start < ((int[]) this.first).length) {
				int end = start + count;
				this.ensureCapacity(end);
				// The array is grown first, so the right shift never runs past its end.
				System.arraycopy((int[]) this.first, start, (int[]) this.first, end, ((int[]) this.first).length - start - count);
				Arrays.fill((int[]) this.first, start, end, -1);
				List items = (ArrayList) this.second;
				if (items != null) {
					for (int i = items.size() - 1; i >= 0; --i) {
						SpanItem item = (SpanItem) ((ArrayList) this.second).get(i);
						int position = item.position;
						if (position >= start) {
							item.position = position + count;
						}
					}
				}
			}
		}

	}

	/**
	 * Moves entries after the removed range left by count and fills the last count slots with -1.
	 */
	public final void removeGap(int start, int count) {
		if (this.first != null) {
			if (start < ((int[]) this.first).length) {
				int end = start + count;
				this.ensureCapacity(end);
				System.arraycopy((int[]) this.first, end, (int[]) this.first, start, ((int[]) this.first).length - start - count);
				Arrays.fill((int[]) this.first, ((int[]) this.first).length - count, ((int[]) this.first).length, -1);
				List items = (ArrayList) this.second;
				if (items != null) {
					// Walks backwards so removing an item doesn't skip the next one. Items inside
					// [start, end) are dropped; later items move back by count.
					for (int i = items.size() - 1; i >= 0; --i) {
						SpanItem item = (SpanItem) ((ArrayList) this.second).get(i);
						int position = item.position;
						if (position >= start) {
							if (position < end) {
								((ArrayList) this.second).remove(i);
							} else {
								item.position = position - count;
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Null comes back as null. A connection that is already wrapped is returned unchanged, so it
	 * is never wrapped twice.
	 */
	public final EditTextInputConnection wrapInputConnection(InputConnection connection) {
		ItemCallback callback = (ItemCallback) this.second;
		if (connection != null) {
			ArticleInfo info = (ArticleInfo) callback.helper;
			if (!(connection instanceof EditTextInputConnection)) {
				EditText editText = (EditText) info.editText;
				return new EditTextInputConnection(editText, connection);
			}
		}

		return (EditTextInputConnection) connection;
	}

	@Override
	public final void onCancel() {
		((Animator) this.first).end();
		if (FragmentManagerLog.isLoggingEnabled(2)) {
			String operation = String.valueOf((FragmentOperation) this.second);
			StringBuilder builder = new StringBuilder(operation.length() + 43);
			Log.v("FragmentManager", builder.append("Animator from operation ").append(operation).append(" has been canceled.").toString());
		}

	}

	/**

		case 8:
			this.first = new ValueStore();
			this.second = null;
			return;

	public TypedHolder(CardView cardView) {
		this.kind = 3;
		this.second = cardView;
	}

	public TypedHolder(EditText editText) {
		this.kind = 2;
		this.first = editText;
		ItemCallback callback = new ItemCallback();
		ArticleInfo info = new ArticleInfo();
		info.editText = editText;
		EmojiTextWatcher watcher = new EmojiTextWatcher(editText);
		info.watcher = watcher;
		editText.addTextChangedListener(watcher);
		// The factory is created once per process. The outer check avoids taking the lock once it
		// exists, and the inner check stops two threads from both creating it.
		if (EmojiEditableFactory.instance == null) {
			Object lock = EmojiEditableFactory.lock;
			synchronized (lock) {
				if (EmojiEditableFactory.instance == null) {
					EmojiEditableFactory factory = new EmojiEditableFactory();
					try {
						EmojiEditableFactory.watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false, EmojiEditableFactory.class.getClassLoader());
					} catch (Throwable e) {
						// A failed lookup leaves the watcher class unset.
					}

					EmojiEditableFactory.instance = factory;
				}
			}
		}

		editText.setEditableFactory(EmojiEditableFactory.instance);
		callback.helper = info;
		this.second = callback;
	}


	}

	public TypedHolder(ActivityInProgressHeader header, TaskSource source) {
		this.kind = 22;
		this.first = source;
		// A null header fails here rather than later in removeEntry.
		Objects.requireNonNull(header);
		this.second = header;
	}

	public TypedHolder(WorkDatabase_Impl database) {
		this.kind = 0;
		this.first = database;
		this.second = new InsertAdapter(database, (byte) 6);
		new StatementAdapter(database, (byte) 20);
	}

	public TypedHolder(BoundsCallback callback) {
		this.kind = 20;
		this.first = callback;
		BoundFlags flags = new BoundFlags();
		flags.flags = 0;
		this.second = flags;
	}

	public TypedHolder(ExecutorService executor) {
		this.kind = 15;
		this.second = new SmallMap(0);
		this.first = executor;
	}

	public TypedHolder(MesMode insertType, ActivityEndType endType, GroupKey groupKey, ArticleStage stage, int mode) {
		this.kind = 9;
		this.second = new ArrayDeque();
		OperationState state = new OperationState();
		state.machines = new ArrayList();
		state.previousSteps = new ArrayDeque();
		state.insertType = insertType;
		state.endType = endType;
		state.groupKey = groupKey;
		state.stage = stage;
		state.mode = mode;
		StageDetails details;
		// The datamatrix check is needed only for a real-time COMPLETE report with the company
		// flag on, on a non-group stage whose details have a datamatrix. Everything else is
		// NOT_NEEDED.
		if (insertType == MesMode.REAL_TIME && endType == ActivityEndType.COMPLETE && CompanyEnum.isBaselDatamatrixCheckEnabled() && !stage.isGroup() && (details = stage.stageInfo) != null && details.hasDatamatrix()) {
			state.datamatrixCheck = CheckState.UNDEFINED;
		} else {
			state.datamatrixCheck = CheckState.NOT_NEEDED;
		}

		this.first = state;

}
