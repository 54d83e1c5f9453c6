/* Stand-in for the plug-in's native library (the engine): it makes no sound. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define ENV JNIEnv *e,jobject o
#define J(t,n,...) JNIEXPORT t JNICALL Java_KoanPlugin_##n(ENV,##__VA_ARGS__)
#define N 64
#define KV 1024
#define DO(n,x,...) J(jboolean,n,##__VA_ARGS__) { x; return 1; }
#define RET(t,n,x,...) J(t,n,##__VA_ARGS__) { return x; }
#define SAY(...) (printf(__VA_ARGS__),puts(""),fflush(stdout))
#define S(s) str(e,s)
#define R(s) (*e)->NewStringUTF(e,s)
#define EACH(i,p) for(int i = next(p,0); i < KV; i = next(p,i + 1))
#define PK(f,v,p) key("%d/p/%d/%s",f,v,p)
#define OBJ jint v,jstring k,jint n
#define OP(r,...) key("%d/o/%s/%d/%d/" r,play,S(k),n,v,##__VA_ARGS__)

int fb,fbl,playing,paused,pos,vol,pan,reverb,chorus,midi[16],band[16],autoplay,reqfirst;
int nfiles,play = -1,piece[N],dead[N],req[N],nreq,newfrom;
char url[N][256],out[256],in[256];
struct { char k[256],v[256]; } kv[KV + 1]; // kv[KV], always empty, answers for a missing key
#define get(k) kv[find(k)].v

char *key(const char *f,...) { static char b[8][256]; static int i; va_list a; va_start(a,f); vsnprintf(b[++i & 7],256,f,a); va_end(a); return b[i & 7]; }
char *str(JNIEnv *e,jstring s) {
	const char *c = (*e)->GetStringUTFChars(e,s,0);
	char *t = key("%s",c);
	(*e)->ReleaseStringUTFChars(e,s,c);
	return t;
}
int find(const char *k) { int i = 0; while(i < KV && strcmp(kv[i].k,k)) i++; return i; }
int next(const char *p,int i) { while(i < KV && strncmp(kv[i].k,p,strlen(p))) i++; return i; }
void set(const char *k,const char *v) {
	int i = find(k);
	if(i == KV && (i = find("")) < KV) strcpy(kv[i].k,k);
	if(i < KV) snprintf(kv[i].v,256,"%s",v);
}
void tell(ENV,const char *m,const char *sig,...) {
	jobject ob = (*e)->CallObjectMethod(e,o,(*e)->GetMethodID(e,(*e)->GetObjectClass(e,o),"getObserver","()LKoanObserver;"));
	va_list a; va_start(a,sig);
	if(ob) (*e)->CallVoidMethodV(e,ob,(*e)->GetMethodID(e,(*e)->GetObjectClass(e,ob),m,sig),a);
	va_end(a);
}
void go(ENV) { playing = 1; paused = 0; if(fbl) tell(e,o,"OnMasterLevels","(IIII)V",vol,vol,vol,vol); }
void halt(ENV) { playing = paused = 0; if(fb) tell(e,o,"OnStatusStop","()V"); }
void seek(ENV,int p) { pos = p; if(fb) tell(e,o,"OnStatusPercentElapsed","(I)V",p); }

int lookup(const char *u) { for(int i = 0; i < nfiles; i++) if(!strcmp(url[i],u)) return i; return -1; }
int add(const char *u) { int i = lookup(u); if(i < 0) strcpy(url[i = nfiles++],u); return i; }
int ok(int i) { return (unsigned)i < nfiles; }
int isp(int i) { return ok(i) && piece[i]; }
int loaded(int i) { return ok(i) && !dead[i] && !access(url[i],R_OK); }
char *cur(void) { return ok(play) ? url[play] : ""; }
jstring join(JNIEnv *e,int *ix,int from,int to) {
	char b[N * 257] = "";
	for(int j = from; j < to; j++) strcat(strcat(b,j > from ? "," : ""),url[ix ? ix[j] : j]);
	return R(b);
}

DO(setFeedback,fb = a; fbl = b,jboolean a,jboolean b)
#define TWO(a,b,x) DO(a,x) J(void,b) { x; }
TWO(play,KoanPlay,go(e,o))
TWO(stop,KoanStop,halt(e,o))
TWO(rewind,KoanRewind,seek(e,o,0))
TWO(forward,KoanForward,seek(e,o,100))
J(void,KoanRecord) { go(e,o); }
DO(setPercent,seek(e,o,p),jint p)
DO(KoanPercentSet,seek(e,o,p),jint p)
RET(jint,KoanPercentGet,pos)
J(void,KoanPause) { paused = playing; }
J(void,KoanContinue) { paused = 0; }
RET(jboolean,KoanIsPlaying,playing)
RET(jboolean,KoanIsPaused,paused)

#define MIX(a,b,v) DO(a,v = x,jint x) DO(b##Set,v = x,jint x) RET(jint,b##Get,v)
MIX(setVolume,KoanVolumeLevel,vol)
MIX(setPan,KoanPanPos,pan)
MIX(setReverb,KoanReverbLevel,reverb)
MIX(setChorus,KoanChorusLevel,chorus)
#define LEVEL(a,b,c,v) RET(jboolean,a,(unsigned)i < 16 && (v[i] = l,1),jint i,jint l) \
	J(void,b,jint i,jint l) { Java_KoanPlugin_##a(e,o,i,l); } RET(jint,c,(unsigned)i < 16 ? v[i] : -1,jint i)
LEVEL(setMidiLineLevel,KoanSetMidiLineLevel,KoanGetMidiLineLevel,midi)
LEVEL(setFreqBandLevel,KoanSetFreqBandLevel,KoanGetFreqBandLevel,band)
#define FLAG(n,v) DO(n##Set,v = x,jboolean x) RET(jboolean,n##Get,v)
FLAG(KoanAutoPlay,autoplay)
FLAG(KoanGetReqFilesBeforeAutoPlay,reqfirst)
#define NAME(n,v) DO(n##Set,strcpy(v,S(s)),jstring s) RET(jstring,n##Get,R(v),jint m)
NAME(KoanAPIDriverOutput,out)
NAME(KoanAPIDriverInput,in)

J(jboolean,KoanFileSet,jstring s) {
	int r = 1;
	piece[play = add(S(s))] = 1;
	for(int j = 0; j < nreq; j++) r &= loaded(req[j]);
	if(autoplay && (!reqfirst || r)) go(e,o);
	return 1;
}
RET(jstring,KoanFileGet,R(cur()),jint m)
J(jboolean,KoanRequiredFilesSet,jstring s) {
	nreq = 0;
	for(char *u = strtok(S(s),","); u; u = strtok(0,",")) req[nreq++] = add(u);
	return 1;
}
RET(jstring,KoanRequiredFilesGet,join(e,req,0,nreq),jint m)
RET(jboolean,KoanRequiredFileSetSpecificElement,(unsigned)n < nreq && (req[n] = add(S(s)),1),jint n,jstring s)
RET(jint,KoanGetFileCount,nfiles)
RET(jstring,KoanFileGetUrl,R(ok(i) ? url[i] : ""),jint i,jint m)
RET(jint,KoanFileGetNumberByUrl,lookup(S(s)),jstring s)
RET(jboolean,KoanFileIsKoanFile,isp(i),jint i)
RET(jboolean,KoanFileMakeThisFileThePlayFile,isp(i) && (play = i,1),jint i)
RET(jboolean,KoanFileDownloadedYet,loaded(i),jint i)
J(void,KoanStopDownloading) { for(int i = 0; i < nfiles; i++) dead[i] = !loaded(i); }
J(jstring,KoanGetNewFoundFiles) { int f = newfrom; newfrom = nfiles; return join(e,0,f,nfiles); }
J(jboolean,KoanFileSaveLocal,jstring l,jstring s) {
	int i = lookup(S(s)),c;
	FILE *a = loaded(i) ? fopen(url[i],"rb") : 0,*b = a ? fopen(S(l),"wb") : 0;
	while(b && (c = getc(a)) != EOF) putc(c,b);
	if(a) fclose(a);
	return b && !fclose(b);
}

DO(KoanSetPieceParameter,set(PK(play,v,S(p)),S(r)),jint v,jstring p,jstring r)
RET(jstring,KoanGetPieceParameter,R(get(PK(play,v,S(p)))),jint v,jstring p,jint m)
#define PIECE(n) RET(jstring,KoanGetPiece##n,R(get(PK(i,0,#n))),jint i)
PIECE(Title) PIECE(Copyright) PIECE(Author) PIECE(Description) PIECE(MidiFileRecordable) PIECE(MidiRightsRelinquished)
DO(KoanVoiceForce,set(PK(play,v,"Force"),key("%d",f ? bits : 0)),jint v,jint bits,jboolean f)
J(jboolean,KoanFileMorphVoices,jint a,jint b) {
	char p[32],*v;
	if(!isp(a) || !isp(b)) return 0;
	sprintf(p,"%d/p/",a);
	EACH(i,p) if(*(v = get(key("%d/p/%s",b,kv[i].k + strlen(p))))) memmove(kv[i].v,v,256);
	return 1;
}

DO(KoanObjectSetName,set(OP("n"),S(s)),OBJ,jstring s)
RET(jstring,KoanObjectGetName,R(get(OP("n"))),OBJ,jint m)
J(jint,KoanObjectGetCount,jint v,jstring k) { int c = 0; for(int n = 0; n < N; n++) c += !!*get(OP("n")); return c; }
J(jint,KoanObjectGetNumberByName,jint v,jstring k,jstring s) { for(int n = 0; n < N; n++) if(!strcmp(get(OP("n")),S(s))) return n; return -1; }
J(jboolean,KoanObjectDelete,OBJ) {
	char *p = OP("");
	if(!*get(OP("n"))) return 0;
	EACH(i,p) *kv[i].k = 0;
	return 1;
}
DO(KoanObjectParameterSet,set(OP("p/%s",S(p)),S(r)),OBJ,jstring p,jstring r)
DO(KoanObjectParameterSetRuleElement,set(OP("r/%s/%d",S(p),el),S(r)),OBJ,jstring p,jstring r,jint el)
RET(jstring,KoanObjectParameterGet,R(get(OP("p/%s",S(p)))),OBJ,jstring p,jint m)
RET(jstring,KoanObjectParameterGetRuleElement,R(get(OP("r/%s/%d",S(p),el))),OBJ,jstring p,jint el,jint m)
DO(KoanObjectParameterRandomize,set(OP("p/%s",S(p)),key("%d",rand() % 128)),OBJ,jstring p)
DO(KoanObjectParameterMutate,char *x = OP("p/%s",S(p)); set(x,key("%d",atoi(get(x)) + rand() % (2 * d + 1) - d)),OBJ,jstring p,jint d)
J(jint,KoanObjectCopyFromFileToFile,jint a,jint b,jstring k,jint n) {
	char p[300],q[300],*s = S(k);
	int m = 0;
	sprintf(p,"%d/o/%s/%d/",a,s,n);
	if(next(p,0) == KV) return -1;
	while(sprintf(q,"%d/o/%s/%d/",b,s,m),next(q,0) < KV) m++;
	EACH(i,p) set(key("%s%s",q,kv[i].k + strlen(p)),kv[i].v);
	return m;
}

J(void,AboutBox) { SAY("about: player level stand-in, version 1.0"); }
J(void,KoanLaunch) { SAY("launch: %s",cur()); }
J(void,KoanConnect) { SAY("connect: %s",cur()); }
J(void,KoanPieceDetails) { SAY("piece: %s by %s, %s",get(PK(play,0,"Title")),get(PK(play,0,"Author")),get(PK(play,0,"Copyright"))); }
J(void,KoanSetupOptions) { SAY("setup: output %s, input %s",out,in); }
RET(jstring,KoanGetPlayerLevel,R("stand-in"),jint p)
RET(jstring,KoanGetPlayerVersion,R("1.0"),jint p)
