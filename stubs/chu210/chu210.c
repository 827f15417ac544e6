/*
 * STAND-IN for the native engine chu210, whose code cannot be had. It is not that engine: it
 * implements Player.runComputer() through JNI by deepening the project's own Java search,
 * Evaluator, one ply at a time on a copy of the board until Player's ply or basicTime (ms) is
 * spent. It keeps no transposition table, so those counters of ComputerResult are 0.
 * With Player.repetitions false the copy is rebuilt from its Forsyth string, so the search does
 * not see the positions already reached.
 */
#include <jni.h>
#include <stdio.h>
#include <time.h>

static long long now_ms(void)
{
  struct timespec ts;
  clock_gettime(CLOCK_MONOTONIC, &ts);
  return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

#define CHECK(x) if ((*env)->ExceptionCheck(env) || !(x)) return NULL

JNIEXPORT jobject JNICALL Java_Player_runComputer(JNIEnv *env, jobject self)
{
  jclass playerClass = (*env)->GetObjectClass(env, self);
  jclass boardClass = (*env)->FindClass(env, "Board");
  jclass gMoveClass = (*env)->FindClass(env, "GeneratedMove");
  jclass evaluatorClass = (*env)->FindClass(env, "Evaluator");
  jclass positionClass = (*env)->FindClass(env, "NewPosition");
  jclass moveClass = (*env)->FindClass(env, "Move");
  jclass resultClass = (*env)->FindClass(env, "ComputerResult");
  jclass stringClass = (*env)->FindClass(env, "java/lang/String");
  CHECK(boardClass && gMoveClass && evaluatorClass && positionClass && moveClass && resultClass);

  jobject board = (*env)->GetObjectField(env, self,
    (*env)->GetFieldID(env, playerClass, "thisBoard", "LBoard;"));
  jobject previousMove = (*env)->GetObjectField(env, self,
    (*env)->GetFieldID(env, playerClass, "previousMove", "LMove;"));
  jboolean colour = (*env)->GetBooleanField(env, self,
    (*env)->GetFieldID(env, playerClass, "colour", "Z"));
  jint ply = (*env)->GetIntField(env, self, (*env)->GetFieldID(env, playerClass, "ply", "I"));
  jlong basicTime = (*env)->GetLongField(env, self,
    (*env)->GetFieldID(env, playerClass, "basicTime", "J"));
  jboolean repetitions = (*env)->GetBooleanField(env, self,
    (*env)->GetFieldID(env, playerClass, "repetitions", "Z"));
  jboolean log = (*env)->GetBooleanField(env, self,
    (*env)->GetFieldID(env, playerClass, "log", "Z"));
  jstring logFileName = (jstring) (*env)->GetObjectField(env, self,
    (*env)->GetFieldID(env, playerClass, "logFileName", "Ljava/lang/String;"));
  CHECK(board && previousMove);

  jmethodID copyBoard = (*env)->GetMethodID(env, boardClass, "<init>", "(LBoard;)V");
  jmethodID parseBoard = (*env)->GetMethodID(env, boardClass, "<init>", "(Ljava/lang/String;Z)V");
  jmethodID forsyth = (*env)->GetMethodID(env, boardClass, "forsyth", "(ZZ)Ljava/lang/String;");
  jmethodID newGMove = (*env)->GetMethodID(env, gMoveClass, "<init>", "(LMove;I)V");
  jmethodID value = (*env)->GetMethodID(env, gMoveClass, "value", "()I");
  jmethodID newEvaluator = (*env)->GetMethodID(env, evaluatorClass, "<init>",
    "(LGeneratedMove;LBoard;ZIZ)V");
  jmethodID run = (*env)->GetMethodID(env, evaluatorClass, "run", "()V");
  jmethodID finalPosition = (*env)->GetMethodID(env, evaluatorClass, "getFinalPosition",
    "()LNewPosition;");
  jmethodID getNodes = (*env)->GetMethodID(env, evaluatorClass, "getNodes", "()I");
  jmethodID getMove = (*env)->GetMethodID(env, positionClass, "getMove", "()LMove;");
  jmethodID notate = (*env)->GetMethodID(env, moveClass, "notate", "()Ljava/lang/String;");
  jmethodID newResult = (*env)->GetMethodID(env, resultClass, "<init>",
    "(IIIIIIIIIIIIILMove;)V");
  CHECK(copyBoard && parseBoard && forsyth && newGMove && value && newEvaluator && run
        && finalPosition && getNodes && getMove && notate && newResult);

  long long start = now_ms();
  jobject best = NULL;
  jint score = 0, nodes = 0, depth = 0;

  for (jint d = 1; d <= ply; d++) {
    jobject copy;
    if (repetitions) {
      copy = (*env)->NewObject(env, boardClass, copyBoard, board);
    } else {
      jobject f = (*env)->CallObjectMethod(env, board, forsyth, JNI_FALSE, JNI_TRUE);
      CHECK(f);
      copy = (*env)->NewObject(env, boardClass, parseBoard, f, JNI_TRUE);
    }
    CHECK(copy);
    jobject gMove = (*env)->NewObject(env, gMoveClass, newGMove, previousMove, (jint) -1000000);
    CHECK(gMove);
    jobject evaluator = (*env)->NewObject(env, evaluatorClass, newEvaluator, gMove, copy,
                                          colour, d, JNI_FALSE);
    CHECK(evaluator);
    (*env)->CallVoidMethod(env, evaluator, run);
    CHECK(1);
    nodes += (*env)->CallIntMethod(env, evaluator, getNodes);
    jobject position = (*env)->CallObjectMethod(env, evaluator, finalPosition);
    CHECK(1);
    if (position == NULL)
      break;
    best = (*env)->CallObjectMethod(env, position, getMove);
    score = (*env)->CallIntMethod(env, gMove, value);
    depth = d;
    if (now_ms() - start >= basicTime)
      break;
  }

  if (best != NULL) {
    jstring text = (jstring) (*env)->CallObjectMethod(env, best, notate);
    CHECK(text);
    jobjectArray pc = (*env)->NewObjectArray(env, 1, stringClass, text);
    (*env)->SetObjectField(env, self,
      (*env)->GetFieldID(env, playerClass, "principalContinuation", "[Ljava/lang/String;"), pc);

    if (log && logFileName != NULL) {
      const char *name = (*env)->GetStringUTFChars(env, logFileName, NULL);
      const char *line = (*env)->GetStringUTFChars(env, text, NULL);
      FILE *f = fopen(name, "a");
      if (f != NULL) {
        fprintf(f, "%s score %d depth %d nodes %d in %lld ms\n", line, (int) score, (int) depth,
                (int) nodes, now_ms() - start);
        fclose(f);
      }
      (*env)->ReleaseStringUTFChars(env, text, line);
      (*env)->ReleaseStringUTFChars(env, logFileName, name);
    }
  }

  return (*env)->NewObject(env, resultClass, newResult, score, nodes, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                           0, depth, best);
}
